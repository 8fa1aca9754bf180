/*
 * Shows a consent screen that must be accepted before a liveness detection screen starts, then
 * opens the detection screen chosen by the server-provided liveness type. onCreate picks a
 * portrait or landscape layout and resolves every text, color and image through key lookups in
 * AppContextHolder. It also shows or hides the agreement and credit rows from server config.
 * Clicks and the back key go through onClick and cancelAndExit. The begin button checks consent,
 * debounces through the shared DetectUtils.lastClickTime and starts detection, while cancelling
 * reports events, may upload a failure record and records USER_CANCEL. Tracking events are built
 * from static EventTracker state (project, lastEvent, eventIndex) that other code also touches.
 */
package com.megvii.lv5.sdk.detect.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.lv5.lib.jni.MegDelta;
import com.megvii.liveness.ResultCode;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.detect.action.ActionLivenessActivity;
import com.megvii.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity;
import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity;
import com.megvii.lv5.sdk.detect.distance.DistanceFlashDetectActivity;
import com.megvii.liveness.DetectResultHandler;
import com.megvii.liveness.EventReporter;
import com.megvii.liveness.PrivateResultRecorder;
import com.megvii.liveness.ActivityHelper;
import com.megvii.liveness.CreditLinkTouchListener;
import com.megvii.liveness.AppContextHolder;
import com.megvii.liveness.EnableBeginButtonRunnable;
import com.megvii.liveness.AgreementLinkTouchListener;
import com.megvii.liveness.CommonUtils;
import com.megvii.liveness.EventTracker;
import com.megvii.liveness.DebugFlags;
import com.megvii.liveness.DetectUtils;
import com.megvii.liveness.SdkConfig;
import com.megvii.liveness.DensityUtils;
import com.megvii.liveness.ToastHolder;
import com.megvii.liveness.DeltaUploader;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：
 * 用户协议界面. 使用布局参考 guide_activity 和 guide_activity_landscape
 **/

public class GrantActivity extends Activity implements View.OnClickListener{

    public ImageView barLeftImage;
    public TextView titleText;
    public RelativeLayout guideMainLayout;
    public CheckBox agreementCheckBox;
    public Button beginDetectButton;
    public LinearLayout agreementCheckboxArea;
    public LinearLayout agreementLayout;//box+box的layout
    public LinearLayout creditLayout;
    public TextView userAgreementLink;
    public TextView creditLinkText;

    public LinearLayout barLeftLayout;
    public TextView barTitleText;
    public TextView bottomTipsText;
    public RelativeLayout imageLayout;
    public ImageView centerImage;

    public ImageView poweredByImage;

    // 检测类型
    public int livenessType;
    /**
     * Read from server config in onCreate; false hides the powered-by image, true shows it with a
     * key-resolved logo.
     */
    public boolean showLogo;
    /**
     * Read once in onCreate; attached to every tracking event and passed to the uploader when the
     * user cancels.
     */
    public String bizToken;

    public CheckBox creditCheckBox;
    public LinearLayout creditCheckboxArea;

    /**
     * Created in onCreate and dropped in onDestroy; the toast itself lives in the static
     * ToastHolder.toast, not in this object.
     */
    public ToastHolder toastHelper;

    public static final int defaultFlag = 0;

    /**
     * Copied from the settings of sdkConfig and written back into DetectUtils during onCreate.
     */
    public String configKey;
    /**
     * Taken from sdkConfig settings; only used as the source argument of the cancel upload.
     */
    public String sourceTag;

    /**
     * Holds whichever singleton onCreate picks by debug mode; cancelAndExit repeats the same
     * debug-mode choice when recording the result, so both choices must stay in step.
     */
    public SdkConfig sdkConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same landscape flag is read again at the end of onCreate to lock the orientation, so
        // layout and orientation always agree.
        boolean isLandscape = DetectUtils.getServerConfig(this).isLandscape;
        int layoutId = isLandscape ? R.layout.megvii_liveness_guide_activity_landscape : R.layout.megvii_liveness_guide_activity;
        setContentView(layoutId);

        if (DebugFlags.isDebugMode) {
            sdkConfig = PrivateResultRecorder.InstanceHolder.INSTANCE;
        } else {
            sdkConfig = DetectResultHandler.InstanceHolder.INSTANCE;
        }
        configKey = sdkConfig.settings.configKey;
        showLogo = DetectUtils.getServerConfig(this).showLogoFlag;
        bizToken = DetectUtils.getBizToken(this);
        livenessType = DetectUtils.getServerConfig(this).livenessType;
        sourceTag = sdkConfig.settings.sourceTag;


        // Stores the key before any events are reported from this screen.
        DetectUtils.setConfigKey(this, configKey);
        // EventTracker.project is static and buildTrackEvent reads it, so it is set right before
        // each report.
        EventTracker.project = "FaceIDZFAC";
        // buildTrackEvent returns null when tracking is disabled or the same event name was the
        // last one built.
        EventReporter.report(buildTrackEvent("enter_guide_page", bizToken, livenessType));

        // 最上面LOGO栏
        {
            // bar
            guideMainLayout = findViewById(R.id.rl_megvii_liveness_guide_main);

            barLeftImage = findViewById(R.id.img_bar_left);
            // Resource lookup is two-step: a key string is read from resources, then
            // AppContextHolder maps it to a drawable id; here one id is the highlighted and one
            // the normal back icon.
            barLeftImage.setImageDrawable(DetectUtils.createSelectorDrawable(this, AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_liveness_home_back_highlight)), AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_liveness_home_back_normal))));

            titleText = findViewById(R.id.tv_megvii_liveness_guide_title);
            // Text is resolved the same way: the key string becomes a text resource id through
            // resolveTextId.
            titleText.setText(getResources().getString(AppContextHolder.get(this).resolveTextId(getString(R.string.key_liveness_home_agreementpage_top_title_text))));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.meglive_liveness_home_agreementpage_title_text_size));

        }

        {
            agreementCheckBox = findViewById(R.id.cb_megvii_liveness_user_agreement);
            // Both checkboxes use the same selected/unselected drawable pair built from
            // key-resolved ids.
            agreementCheckBox.setBackground(DetectUtils.createCheckboxDrawable(this, AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_liveness_agreement_selected)), AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_liveness_agreement_noselected))));

            creditCheckBox = findViewById(R.id.cb_megvii_liveness_user_credit);
            creditCheckBox.setBackground(DetectUtils.createCheckboxDrawable(this, AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_liveness_agreement_selected)), AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_liveness_agreement_noselected))));

            beginDetectButton = findViewById(R.id.bt_megvii_liveness_begin_detect);
            // All click targets share this activity as listener; onClick dispatches on the view
            // id.
            beginDetectButton.setOnClickListener(this);

            beginDetectButton.setText(getResources().getString(AppContextHolder.get(this).resolveTextId(getString(R.string.key_liveness_home_agreementpage_bottom_button_title_text))));

            int normalColor = AppContextHolder.get(this).resolveColorId(getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_before_click_color));
            int pressedColor = AppContextHolder.get(this).resolveColorId(getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_after_click_color));

            // A 40dp radius, converted to pixels, gives both button states the same rounded shape.
            final int radius = DensityUtils.dpToPx(this, 40.0F);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, so the pressed entry must
            // be added before the empty default set, which matches any state.
            int[] pressedState = { android.R.attr.state_pressed };
            int pressedColorValue = getResources().getColor(pressedColor);
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setShape(GradientDrawable.RECTANGLE);
            pressedDrawable.setCornerRadius(radius);
            pressedDrawable.setColor(pressedColorValue);
            stateListDrawable.addState(pressedState, pressedDrawable);

            // An empty state array matches every state, acting as the fallback.
            int[] defaultState = new int[]{};
            int normalColorValue = getResources().getColor(normalColor);
            GradientDrawable defaultDrawable = new GradientDrawable();
            defaultDrawable.setShape(GradientDrawable.RECTANGLE);
            defaultDrawable.setCornerRadius(radius);
            defaultDrawable.setColor(normalColorValue);
            stateListDrawable.addState(defaultState, defaultDrawable);

            beginDetectButton.setBackground(stateListDrawable);

            agreementCheckboxArea = findViewById(R.id.linearlayout_checkbox_hot_area);
            // The whole hot area takes the click; the checkbox is toggled by hand in onClick.
            agreementCheckboxArea.setOnClickListener(this);
            creditCheckboxArea = findViewById(R.id.linearlayout_checkbox_hot_area_credit);
            creditCheckboxArea.setOnClickListener(this);

            agreementLayout = findViewById(R.id.ll_megvii_liveness_agreement);
            creditLayout = findViewById(R.id.ll_megvii_liveness_credit);
            boolean isShowAgreement = DetectUtils.getServerConfig(getApplicationContext()).isShowAgreement;
            String creditAgreementUrl = DetectUtils.getServerConfig(getApplicationContext()).creditAgreementUrl;
            // Visibility here also decides consent: onClick only demands a checked agreement box
            // while this row is not GONE.
            if (isShowAgreement) {
                agreementLayout.setVisibility(View.VISIBLE);
            } else {
                agreementLayout.setVisibility(View.GONE);
            }
            // TextUtils.isEmpty treats null and "" alike, so the credit row shows only when a URL
            // is configured.
            if (TextUtils.isEmpty(creditAgreementUrl)) {
                creditLayout.setVisibility(View.GONE);
            } else {
                creditLayout.setVisibility(View.VISIBLE);
            }

            userAgreementLink = findViewById(R.id.tv_user_agreement_link);
            userAgreementLink.setText(getResources().getString(AppContextHolder.get(this).resolveTextId(getString(R.string.key_liveness_home_agreement_text))));

            // Links reuse the button's before-click color so they match the button.
            userAgreementLink.setTextColor(getResources().getColor(AppContextHolder.get(this).resolveColorId(getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_before_click_color))));
            // A transparent highlight keeps the link text from flashing a background when touched.
            userAgreementLink.setHighlightColor(getResources().getColor(android.R.color.transparent));
            userAgreementLink.setOnTouchListener(new AgreementLinkTouchListener(this));




            creditLinkText = findViewById(R.id.tv_user_credit_link);
            creditLinkText.setText(getResources().getString(AppContextHolder.get(this).resolveTextId(getString(R.string.key_liveness_home_credit_text))));

            creditLinkText.setTextColor(getResources().getColor(AppContextHolder.get(this).resolveColorId(getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_before_click_color))));
            creditLinkText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            creditLinkText.setOnTouchListener(new CreditLinkTouchListener(this));

        }

        {
            // bar
            barLeftLayout = findViewById(R.id.ll_bar_left);
            barLeftLayout.setOnClickListener(this);
            barTitleText = findViewById(R.id.tv_bar_title);
            barTitleText.setOnClickListener(this);
            // Same two color keys as the begin button, applied here to the title text.
            int normalColor = AppContextHolder.get(this).resolveColorId(getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_before_click_color));
            int pressedColor = AppContextHolder.get(this).resolveColorId(getResources().getString(R.string.key_liveness_home_agreementpage_bottom_button_after_click_color));

            // ColorStateList also takes the first match, so the pressed row comes before the empty
            // default row.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed },  // 按下状态
                    new int[] {} // 默认状态
            };
            int[] colors = new int[] {
                    getResources().getColor(pressedColor),  // 按下时的颜色
                    getResources().getColor(normalColor)  // 默认状态的颜色
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            barTitleText.setTextColor(colorStateList);


            // bottom tips
            bottomTipsText = findViewById(R.id.tv_megvii_liveness_guide_tips);

            bottomTipsText.setText(getResources().getString(AppContextHolder.get(this).resolveTextId(getString(R.string.key_liveness_home_agreementpage_bottom_title_text))));
            bottomTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.meglive_liveness_home_agreementpage_bottom_title_text_size));

            // image
            imageLayout = findViewById(R.id.rl_megvii_liveness_image);
            centerImage = findViewById(R.id.iv_megvii_liveness_image);
            centerImage.setImageDrawable(getResources().getDrawable(AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_agreement_image_center))));
        }

        // Both boxes start unchecked, so consent has to be given on this screen.
        agreementCheckBox.setChecked(false);
        creditCheckBox.setChecked(false);

        poweredByImage = findViewById(R.id.iv_megvii_powerby);
        if (!showLogo) {
            poweredByImage.setVisibility(View.GONE);
        } else {
            poweredByImage.setVisibility(View.VISIBLE);
            poweredByImage.setImageDrawable(getResources().getDrawable(AppContextHolder.get(this).resolveDrawableId(getResources().getString(R.string.key_liveness_logo_icon))));
        }

        toastHelper = new ToastHolder(getApplicationContext());

        // Locks orientation to the layout picked at the top of onCreate.
        setRequestedOrientation(DetectUtils.getServerConfig(this).isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static toast lets the next instance build a fresh one in onClick.
        if (ToastHolder.toast != null) {
            ToastHolder.toast = null;
        }
        toastHelper = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting queues the runnable on the button's handler, so it runs after pending work on
        // that view rather than inside onResume.
        beginDetectButton.post(new EnableBeginButtonRunnable(this));
        ActivityHelper.setup(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_megvii_liveness_begin_detect) {
            // 开始校验用户协议
            if (!agreementCheckBox.isChecked() && agreementLayout.getVisibility() != View.GONE) {
                Context applicationContext = getApplicationContext();
                // The toast is built lazily once, centered 250 pixels down, cached in the static
                // holder and reused on later taps.
                if (ToastHolder.toast == null) {
                    Toast toast = new Toast(applicationContext);
                    toast.setView(((LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.megvii_liveness_agreement_toast, null));
                    toast.setGravity(Gravity.CENTER, 0, 250);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    ToastHolder.toast = toast;
                }
                ToastHolder.toast.show();
                return;
            }
            // The credit choice is saved before the debounce check, so even a tap that is then
            // ignored stores it.
            CommonUtils.putPreference(getApplicationContext(), "credit_is_check", creditCheckBox.isChecked());
            //防快速点击
            boolean isFastClick;
            // The lock guards the shared static lastClickTime. For taps at 1000 and 2400 ms the
            // gap is 1400 ≤ 1500, so the second is ignored; the time is updated even for ignored
            // taps, so steady taps under 1500 ms apart keep being ignored.
            synchronized (DetectUtils.class) {
                long currentTime = System.currentTimeMillis();
                isFastClick = currentTime - DetectUtils.lastClickTime <= 1500L;
                DetectUtils.lastClickTime = currentTime;
            }
            if (isFastClick) {
                return;
            }
            EventTracker.project = "FaceIDZFAC";
            // Reported only once the consent and debounce checks pass.
            EventReporter.report(buildTrackEvent("pass_guide_page", bizToken, livenessType));

            Class<?> cls;
            // Types 1 and 3 open the flash screen, 2 the action screen, 5 the action-flash screen
            // and 7 the distance screen; any other value falls back to the flash screen.
            switch (this.livenessType) {
                case 1:
                case 3:
                    cls = FlashLivenessActivity.class;
                    break;
                case 2:
                    cls = ActionLivenessActivity.class;
                    break;
                case 5:
                    cls = ActionFlashLivenessActivity.class;
                    break;
                case 7:
                    cls = DistanceFlashDetectActivity.class;
                    break;
                default:
                    cls = FlashLivenessActivity.class;
                    break;
            }
            Intent intent = new Intent(GrantActivity.this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing removes this screen, so the detection screen does not return to it.
            finish();

        } else if (id == R.id.linearlayout_checkbox_hot_area) {
            // Each toggle reports agree or disagree before flipping the box; since the two
            // alternate, the repeat-suppression in buildTrackEvent does not drop them unless
            // another event with the same name was the last one built.
            if (!agreementCheckBox.isChecked()) {
                EventTracker.project = "FaceIDZFAC";
                EventReporter.report(buildTrackEvent("agree_face_agreement", bizToken, livenessType));
                agreementCheckBox.setChecked(true);
            } else {
                EventTracker.project = "FaceIDZFAC";
                EventReporter.report(buildTrackEvent("disagree_face_agreement", bizToken, livenessType));
                agreementCheckBox.setChecked(false);
            }
        } else if (id == R.id.ll_bar_left || id == R.id.tv_bar_title) {
            // The bar's back area and its title both cancel the flow just like the back key.
            cancelAndExit();
        } else if (id== R.id.linearlayout_checkbox_hot_area_credit) {
            if (!creditCheckBox.isChecked()) {
                EventTracker.project = "FaceIDZFAC";
                EventReporter.report(buildTrackEvent("agree_credit_agreement", bizToken, livenessType));
                creditCheckBox.setChecked(true);
            } else {
                EventTracker.project = "FaceIDZFAC";
                EventReporter.report(buildTrackEvent("disagree_credit_agreement", bizToken, livenessType));
                creditCheckBox.setChecked(false);
            }
        }
    }

    // 构造埋点事件；埋点关闭或与上一次事件相同时返回 null
    private static JSONObject buildTrackEvent(String eventName, String token, int liveness) {
        // Returns null for an empty name or a repeat of EventTracker.lastEvent, so the same event
        // reported twice in a row yields only one object.
        if (EventTracker.disabled || TextUtils.isEmpty(eventName) || eventName.equals(EventTracker.lastEvent)) {
            return null;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("type", "track");
            event.put("project", EventTracker.project);
            event.put("event_id", UUID.randomUUID().toString());
            event.put("time", System.currentTimeMillis());
            event.put("event", eventName);
            JSONObject properties = new JSONObject();
            properties.put("liveness", liveness);
            properties.put("biz_token", token);
            // try_times is fixed at 0 for events built here.
            properties.put("try_times", 0);
            // The static counter is incremented before use, so each event's index is one more than
            // the previous event's.
            properties.put("index", ++EventTracker.eventIndex);
            event.put("properties", properties);
            // lastEvent changes only after the object is fully built; a JSONException leaves it
            // unchanged.
            EventTracker.lastEvent = eventName;
            return event;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void cancelAndExit() {
        EventTracker.project = "FaceIDZFAC";
        // Events here come from the shared EventTracker instance's createEvent, not from
        // buildTrackEvent.
        EventTracker eventTracker = EventTracker.InstanceHolder.INSTANCE;
        EventReporter.report(eventTracker.createEvent("exit_guide_page", bizToken, livenessType));
        EventTracker.project = "FaceIDZFAC";
        EventReporter.report(eventTracker.createEvent("fail_detect:user_cancel", bizToken, livenessType));
        // 主动取消或返回检测视为检测失败
        if (!DebugFlags.isDebugMode && DetectUtils.getServerConfig(getApplicationContext()).mode != 1) {
            // Outside debug mode, and when the server config mode is not 1, a failure result is
            // built and packed with the reported events string into a payload without video, then
            // uploaded with sourceTag and bizToken.
            String result = DetectUtils.buildDelta(4, 3003, null, null, 0, 0.0F, null, 0);
            byte[] delta = MegDelta.getDeltaWithoutVideo(EventReporter.getEventsString(), result, "");
            DeltaUploader.getInstance().upload(getApplicationContext(), sourceTag, bizToken,
                    2, delta, null);
        }
        // The cancel result goes to the same singleton choice onCreate used for sdkConfig, with
        // empty strings and empty byte arrays since no detection data exists.
        ResultCode resultCode = ResultCode.USER_CANCEL;
        if (DebugFlags.isDebugMode) {
            PrivateResultRecorder.InstanceHolder.INSTANCE.recordResult(resultCode.getOutsideCode(), resultCode.getMessage(), "", null,
                    "".getBytes(), "".getBytes());
        } else {
            DetectResultHandler.InstanceHolder.INSTANCE.recordResult(resultCode.getOutsideCode(), resultCode.getMessage(), "", null,
                    "".getBytes(), "".getBytes());
        }
        // Each cancel path ends here, so cancelling always closes this screen after recording.
        finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Forces a font scale of 1.0 so the user's system font size does not resize this screen's
        // text; the override is applied before super.attachBaseContext because it must be in place
        // before resources are first used.
        if (newBase.getResources().getConfiguration().fontScale != 1.0F) {
            android.content.res.Configuration newConfig = new android.content.res.Configuration(newBase.getResources().getConfiguration());
            newConfig.fontScale = 1.0F; // 设置默认字体大小为1.0
            applyOverrideConfiguration(newConfig);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to cancelAndExit, which reports, records USER_CANCEL
        // and finishes, so the default back handling never runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
