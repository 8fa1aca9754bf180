/*
 * Serves as the shared base for liveness-detection screens. onCreate picks a theme, window flags
 * and orientation, records an enter-page tracking event, and selects a result recorder by debug
 * flag. It then copies camera and session settings out of the server config, inflates the subclass
 * layout and calls initViews and initListeners. Colors, drawables, text sizes and localized reject
 * texts are resolved into public fields before those subclass hooks run, so subclasses read them
 * as shared state. Brightness is raised on create and restored on destroy, and the music volume
 * saved by changeVolume is written back in onPause.
 */
package com.megvii.lv5.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.megvii.liveness.ResultCode;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;
import com.megvii.liveness.SessionInfo;
import com.megvii.liveness.DetectResultHandler;
import com.megvii.liveness.EventReporter;
import com.megvii.liveness.PrivateResultRecorder;
import com.megvii.liveness.ActivityHelper;
import com.megvii.liveness.AppContextHolder;
import com.megvii.liveness.ServerConfig;
import com.megvii.liveness.EventTracker;
import com.megvii.liveness.ExitDialogHelper;
import com.megvii.liveness.DebugFlags;
import com.megvii.liveness.DetectUtils;
import com.megvii.liveness.SdkConfig;
import com.megvii.liveness.Logger2;
import com.megvii.liveness.DensityUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getLayoutId, initViews and initListeners; all other setup is fixed here and
 * runs in onCreate in a set order.
 */
public abstract class DetectBaseActivity extends Activity {

    /**
     * These four are copied from the server config in onCreate and keep their defaults if setup
     * throws before that point.
     */
    public int cameraFacing;
    public boolean mirrorEnabled;
    public boolean isDebugMode = false;
    public int livenessMode;

    public boolean isPaused = false;
    public boolean isFinished = false;

    /**
     * Values come from getColorByKey and are later passed to getResources().getColor, so here they
     * act as color resource ids rather than packed ARGB values.
     */
    public int backgroundColor1, backgroundColor2;

    public Bitmap background1Bitmap, background2Bitmap;

    public int normalRemindTextColor, failedRemindTextColor;


    public int verticalRemindColor;
    //自定义提示语背景色
    public int customPromptBackgroundColor;
    //自定义提示语文本颜色
    public int customPromptTextColor;

    /**
     * These hold dimen resource ids, not pixel sizes, so readers must resolve them through
     * getResources before use.
     */
    public int remindTextSize;
    public int verticalRemindTextSize;
    public int actionRemindTextSize;
    public int actionTimeTextSize;

    public int logoIconRes, verticalRemindRes, closeIconRes, closeWhiteIconRes;
    public int actionSuccessIconRes;

    public MediaProjection mediaProjection;
    /**
     * Chosen in onCreate by DebugFlags.isDebugMode. Its sessionInfo supplies sessionId, projectId
     * and locale, and the failure path in onCreate reports through it.
     */
    public SdkConfig resultRecorder;

    public String sessionId;
    public String projectId;
    public String locale;


    public ExitDialogHelper exitDialogHelper;


    public AlertDialog alertDialog;

    public MegliveLocalFileInfo localFileInfo;
    public int loadingTextSize;

    public int rejectTextRes;
    public int rejectButtonTextRes;
    public int progressBarColor;
    public int progressFailureColorArray[];

    public AudioManager audioManager;
    /**
     * Holds the music-stream volume that changeVolume reads before raising it; onPause writes this
     * value back.
     */
    public int currentVolume;
    /**
     * Set when either eye-check flag in the server config is on; getPromptText reads it only for
     * prompt code 11.
     */
    private boolean isEyeCheckEnabled = false;
    /**
     * Holds serverConfig.livenessType; getPromptText compares it with 3 and 7 to decide on the eye
     * prompt.
     */
    private int currentStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup reports LIVENESS_FAILURE with empty payloads and then
        // finishes. The report is sent only if resultRecorder was already assigned. A failure
        // before that point just finishes.
        try {
            String model = Build.MODEL;
            // The theme has to be set before super.onCreate to apply to the window. Two listed
            // device models get sdkTheme2, and every other model gets sdkTheme.
            int themeId = model.equals("2201123G") || model.equals("M2011J18C") ? R.style.sdkTheme2 : R.style.sdkTheme;
            setTheme(themeId);
            super.onCreate(savedInstanceState);

            // The window flags sit in their own try, so a failure here is only printed and setup
            // continues.
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            exitDialogHelper = new ExitDialogHelper(this);

            int screenOrientation;

            // The orientation is locked from the server config, landscape or portrait, before any
            // layout is inflated.
            boolean landscape = DetectUtils.getServerConfig(this).isLandscape;
            if (landscape) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            setRequestedOrientation(screenOrientation);

            String bizToken = DetectUtils.getBizToken(this);
            ServerConfig serverConfig = DetectUtils.getServerConfig(this);
            this.currentStep = serverConfig.livenessType;

            int livenessType = currentStep;
            this.isEyeCheckEnabled = serverConfig.eyeCheck || serverConfig.eyeCheckLegacy;
            EventTracker.project = "liveness-sdk";

            // 进入页面埋点，同一事件不重复上报
            boolean trackingDisabled = EventTracker.disabled;
            JSONObject enterPageEvent = null;
            // The event is built only when tracking is enabled and the last tracked event was not
            // enter_page. If a put throws, enterPageEvent stays null and lastEvent is not updated.
            if (!trackingDisabled && !TextUtils.isEmpty("enter_page") && !"enter_page".equals(EventTracker.lastEvent)) {
                try {
                    JSONObject event = new JSONObject();
                    event.put("type", "track");
                    event.put("project", EventTracker.project);
                    event.put("event_id", UUID.randomUUID().toString());
                    event.put("time", System.currentTimeMillis());
                    event.put("event", "enter_page");
                    JSONObject properties = new JSONObject();
                    properties.put("liveness", livenessType);
                    properties.put("biz_token", bizToken);
                    properties.put("try_times", 0);
                    // The shared counter is pre-incremented, so each built event takes the next
                    // index after the previous one.
                    properties.put("index", ++EventTracker.eventIndex);
                    event.put("properties", properties);
                    EventTracker.lastEvent = "enter_page";
                    enterPageEvent = event;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // report is called whether or not an event was built, so it receives null when
            // tracking is disabled or the event was skipped.
            EventReporter.report(enterPageEvent);

            // The debug flag decides which singleton receives results for the rest of the
            // activity's life.
            if (DebugFlags.isDebugMode) {
                this.resultRecorder = PrivateResultRecorder.InstanceHolder.instance;
            } else {
                this.resultRecorder = DetectResultHandler.InstanceHolder.instance;
            }

            cameraFacing = serverConfig.cameraFacing;
            mirrorEnabled = serverConfig.mirrorEnabled;
            isDebugMode = serverConfig.debugMode;
            livenessMode = serverConfig.livenessMode;

            SessionInfo sessionInfo = resultRecorder.sessionInfo;
            sessionId = sessionInfo.sessionId;
            projectId = sessionInfo.projectId;
            locale = sessionInfo.locale;

            // The token read earlier fed only the tracking event. From here on, the stored biz
            // token is the projectId taken from the recorder's session info.
            bizToken = projectId;
            DetectUtils.saveBizToken(this, bizToken);

            int brightness = 255;
            // setScreenBrightness only checks whether this value is -1, so 255 just means "apply
            // the configured percentage".
            setScreenBrightness(brightness);

            String deviceModel = Build.MODEL;
            if (deviceModel.equals("2201123G") || deviceModel.equals("M2011J18C")) {
                ActivityHelper.applyDarkStatusBar(this);

            } else {
                ActivityHelper.applyLightStatusBar(this);

                int sdkVersion = Build.VERSION.SDK_INT;
                // Versions strictly between Honeycomb and KitKat get the single older flag. KitKat
                // and later hide the navigation and status bars in sticky immersive mode, so a
                // swipe shows them only briefly.
                if (sdkVersion > Build.VERSION_CODES.HONEYCOMB && sdkVersion < Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(8);
                } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                }
            }

            // The layout must be inflated before the init hooks run, so that initViews can look up
            // its views.
            setContentView(getLayoutId());
            DensityUtils.adaptScreen(this);

            // Resources and reject texts are resolved before initViews and initListeners, so
            // subclass implementations can read the filled fields.
            initUiResources();
            initRejectTexts();

            initViews();
            initListeners();


        } catch (Throwable e) {
            // resultRecorder is assigned partway through setup, so an earlier failure skips the
            // report and only finishes.
            if (resultRecorder != null) {
                resultRecorder.reportResult(ResultCode.LIVENESS_FAILURE, "", null, "".getBytes(), "".getBytes());
            }
            finish();
        }

    }

    private void initRejectTexts() {
        // getLocalizedKey turns the key name read from resources into a resource id. The id is
        // stored and resolved to text later.
        String text = getResources().getString(R.string.key_liveness_home_scrn_authorized_reject_text);
        rejectTextRes = AppContextHolder.get(this).getLocalizedKey(text);

        text = getResources().getString(R.string.key_liveness_home_scrn_authorized_reject_button_text);
        rejectButtonTextRes = AppContextHolder.get(this).getLocalizedKey(text);

    }

    private void initUiResources() {

        // The single failure color is expanded into an array by the helper.
        progressFailureColorArray = ActivityHelper.createColorArray(getResources().getColor(R.color.megvii_liveness_progress_failure));

        int themeColorKey = R.string.key_liveness_home_progressbar_color;

        // Each color key name is read from string resources and then mapped through getColorByKey,
        // so the configured keys decide the colors.
        this.progressBarColor = AppContextHolder.get(this).getColorByKey(getResources().getString(themeColorKey));

        int normalTextKey = R.string.key_liveness_home_normal_remind_text_color;
        this.normalRemindTextColor = AppContextHolder.get(this).getColorByKey(getResources().getString(normalTextKey));

        int failureTextKey = R.string.key_liveness_home_failed_remind_text_color;
        this.failedRemindTextColor = AppContextHolder.get(this).getColorByKey(getResources().getString(failureTextKey));

        int bgColor1Key = R.string.key_liveness_home_background_color1;
        this.backgroundColor1 = AppContextHolder.get(this).getColorByKey(getResources().getString(bgColor1Key));

        int bgColor2Key = R.string.key_liveness_home_background_color2;
        this.backgroundColor2 = AppContextHolder.get(this).getColorByKey(getResources().getString(bgColor2Key));

        int vertical = R.string.key_liveness_home_device_vertical_remind_color;

        // isPreviewMirror switches the vertical-remind color and, below, the text sizes to their
        // long-mode variants.
        if (DebugFlags.isPreviewMirror) {
            vertical = R.string.key_liveness_home_device_vertical_long_mode_remind_color;
        }
        this.verticalRemindColor = AppContextHolder.get(this).getColorByKey(getResources().getString(vertical));

        //自定义提示语背景颜色
        this.customPromptBackgroundColor = AppContextHolder.get(this).getColorByKey(getResources().getString(R.string.key_liveness_home_custom_prompt_background_color));
        //自定义提示语文本颜色
        this.customPromptTextColor = AppContextHolder.get(this).getColorByKey(getResources().getString(R.string.key_liveness_home_custom_prompt_text_color));

        this.remindTextSize = R.dimen.Meglive_liveness_home_remind_size;
        this.actionRemindTextSize = R.dimen.meglive_liveness_home_action_remind_size;
        this.loadingTextSize = R.dimen.meglive_liveness_home_loading_text_size;
        this.verticalRemindTextSize = R.dimen.meglive_liveness_home_device_vertical_remind_size;
        if (DebugFlags.isPreviewMirror) {
            this.remindTextSize = R.dimen.Meglive_liveness_home_long_mode_remind_size;
            this.loadingTextSize = R.dimen.meglive_liveness_home_loading_long_mode_text_size;
            this.actionRemindTextSize = R.dimen.meglive_liveness_home_action_long_mode_remind_size;
            this.verticalRemindTextSize = R.dimen.meglive_liveness_home_device_vertical_long_mode_remind_size;
        }
        // The action-time size has no long-mode variant and is the same in both modes.
        this.actionTimeTextSize = R.dimen.meglive_liveness_home_action_time_text_size;

        this.logoIconRes = AppContextHolder.get(this).getDrawableByKey(getResources().getString(R.string.key_liveness_logo_icon));

        this.verticalRemindRes = AppContextHolder.get(this).getDrawableByKey(getResources().getString(R.string.key_liveness_home_vertical_remind));

        this.closeIconRes = AppContextHolder.get(this).getDrawableByKey(getResources().getString(R.string.key_liveness_home_close));
        this.closeWhiteIconRes = AppContextHolder.get(this).getDrawableByKey(getResources().getString(R.string.key_liveness_home_close_white));
        this.actionSuccessIconRes = AppContextHolder.get(this).getDrawableByKey(getResources().getString(R.string.key_liveness_action_success_icon));


        // backgroundColor1 and backgroundColor2 are used as color resource ids to build the two
        // background bitmaps.
        background1Bitmap = ActivityHelper.createBackgroundBitmap(getResources().getColor(backgroundColor1));
        background2Bitmap = ActivityHelper.createBackgroundBitmap(getResources().getColor(backgroundColor2));
    }


    /**
     * 按配置设置屏幕亮度，传 -1 时恢复默认亮度
     */
    private void setScreenBrightness(int brightness) {
        // Nothing changes unless brightnessMode is 1, so both the raise in onCreate and the
        // restore in onDestroy depend on this setting.
        if (DetectUtils.getServerConfig(this).brightnessMode == 1) {
            int brightnessPercent = DetectUtils.getServerConfig(this).brightnessPercent;
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // With brightnessPercent 80 the window gets 0.8f. Passing -1 sets a negative value,
            // which lets the system's own brightness apply again.
            lp.screenBrightness = brightness == -1 ? -1 : brightnessPercent * 1f / 100;
            window.setAttributes(lp);
        }
    }



    @Override
    public void attachBaseContext(Context newBase) {
        // Pins fontScale to 1 so the system font-size setting does not enlarge SDK text. The
        // override is applied only when the scale differs, and before the base context is
        // attached.
        final float fontScale = newBase.getResources().getConfiguration().fontScale;
        final float SCALE = 1;
        if (fontScale != SCALE) {
            Configuration cfg = new Configuration(newBase.getResources().getConfiguration());
            cfg.fontScale = SCALE;
            applyOverrideConfiguration(cfg);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity's requested-orientation value is compared with the new configuration's
        // orientation value. When they are equal, onPause is called, which also restores any saved
        // volume.
        int requestedOrientation = getRequestedOrientation();
        int orientation = newConfig.orientation;
        if (requestedOrientation == orientation) {
            onPause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy the window brightness is reset to the system value, but only when
        // brightnessMode is 1.
        setScreenBrightness(-1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // audioManager is set only once changeVolume has run, so the volume is restored only if a
        // previous value was saved.
        if (this.audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Clamps percent to 0–100 and raises the music volume to that share of its maximum. It never
     * lowers it, and it saves the prior level for onPause.
     */
    public void changeVolume(int percent) {
        if (percent > 100) {
            percent = 100;
        }
        try {
            if (percent < 0) {
                percent = 0;
            }
            // Any failure in this block, including a missing audio service, is swallowed silently,
            // and the volume stays as it was.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // With percent 50 and maxVolume 15, 7.5 truncates to 7. If currentVolume is 4 the
            // stream goes to 7, and if it is 9 nothing changes.
            int volume = (int) (percent / 100f * maxVolume);
            if (currentVolume < volume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            }
            Logger2.log("changeVolume", "maxVolume:" + maxVolume + ",currentVolume:"+currentVolume);
        } catch (Exception e) {
        }


    }


    /**
     * 控件初始化
     */
    public abstract void initViews();

    /**
     * onCreate passes this id to setContentView before calling initViews.
     */
    public abstract int getLayoutId();


    /**
     * Returns the localized prompt text for the given prompt code.
     * @param promptCode prompt type
     * @param subCode for prompt 11 with liveness type 7, 0 selects the eye prompt
     */
    public String getPromptText(int promptCode, int subCode) {
        // Codes that find no text return these single-space strings rather than null or an empty
        // string.
        String defaultStringText = " ";
        String localizedPromptText = " ";
        if (1 == promptCode) {
             localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptFrontalFace_text)));
        } else if (2 == promptCode || 3 == promptCode || 4 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptRightPose_text)));
        } else if (5 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptFaceErea_text)));
        } else if (6 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptBrighter_text)));
        } else if (7 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptDarker_text)));
        } else if (8 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptCloser_text)));
        } else if (9 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptFurther_text)));
        } else if (10 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptNoBacklighting_text)));
        } else if (11 == promptCode) {

            // For code 11 the frontal-face-in-box text is the fallback, returned whenever the eye
            // prompt is not chosen, including when eye check is off.
            defaultStringText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptFrontalFaceInBoundingBox_text)));

            if (!this.isEyeCheckEnabled) {
                return defaultStringText;
            }

            int currentStep = this.currentStep;
            // The eye prompt is shown for liveness type 3 whatever subCode is, or for type 7 when
            // subCode is 0. Type 7 with subCode 1 falls back to the default text.
            boolean showEyePrompt = currentStep == 3;
            if (currentStep == 7) {
                if (subCode == 0) {
                    showEyePrompt = true;
                }
            }

            if (showEyePrompt) {
                localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptFrontalEye_text)));
            } else {
                return defaultStringText;
            }
            return localizedPromptText;
        } else if (12 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptNoEyesOcclusion_text)));
        } else if (13 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptNoMouthOcclusion_text)));
        } else if (14 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptStayStill_text)));
        } else if (15 == promptCode) {
            // Code 15 returns a single space without any resource lookup.
            return " ";
        } else if (16 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_livenessHomePromptMultiplayerText)));
        } else if (17 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptEnvBrighter_text)));
        } else if (18 == promptCode) {
            localizedPromptText = getResources().getString(AppContextHolder.get(this).getLocalizedKey(getString(R.string.key_liveness_home_promptEnvDarker_text)));
        } else {
            // Codes outside 1–18 fall through to the single-space default.
            return defaultStringText;
        }

        return localizedPromptText;
    }

    /**
     * 监听器初始化
     */

    public abstract void initListeners();


}
