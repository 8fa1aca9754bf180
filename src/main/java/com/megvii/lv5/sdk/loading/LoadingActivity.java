/*
 * Shows a loading screen, starts liveness detection and handles the user quitting from it. The
 * caller sets the static fields before launch, and onDestroy clears them. onCreate uses
 * usePrivateConfig to pick the config, the biz token and the language. It then builds a spinning
 * progress icon and starts the shared LivenessDetector with one of two callback sets. The back
 * button and the close area both open a confirmation dialog. Confirming reports a user cancel
 * through the selected path and finishes the activity. Declining only reports an event and
 * dismisses the dialog. Tracking events share static state in EventTracker, which numbers each
 * event and drops an immediate repeat of the last one.
 */
package com.megvii.lv5.sdk.loading;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.lv5.lib.jni.MegDelta;
import com.megvii.liveness.ResultCode;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateConfig;
import com.megvii.liveness.ActivityHelper;
import com.megvii.liveness.AppContextHolder;
import com.megvii.liveness.BaseDetectConfig;
import com.megvii.liveness.CancelCallback;
import com.megvii.liveness.DeltaUploader;
import com.megvii.liveness.DetectCallback;
import com.megvii.liveness.DetectResultHandler;
import com.megvii.liveness.DetectUtils;
import com.megvii.liveness.ErrorCallback;
import com.megvii.liveness.EventReporter;
import com.megvii.liveness.EventTracker;
import com.megvii.liveness.PrivateResultRecorder;
import com.megvii.liveness.LivenessDetector;
import com.megvii.liveness.ProgressCallback;
import com.megvii.liveness.ShowViewsRunnable;
import com.megvii.liveness.SuccessCallback;
import com.megvii.liveness.HideProgressRunnable;
import com.bralevex.library.LivenessResultListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity
  extends Activity
  implements View.OnClickListener
{
  /**
   * Caller-supplied config, read only when usePrivateConfig is false and nulled in onDestroy.
   */
  public static MegLiveDetectConfig detectConfig;
  /**
   * Caller-supplied config, read only when usePrivateConfig is true and nulled in onDestroy.
   */
  public static MegLiveDetectPrivateConfig privateConfig;
  /**
   * Only its nullness is used here: it decides whether the private path passes a ProgressCallback.
   */
  public static LivenessResultListener resultListener;
  /**
   * Selects the config path in onCreate and the cancel path in the confirm handler; onDestroy does
   * not reset it, so it keeps its value for the next launch unless the caller sets it again.
   */
  public static boolean usePrivateConfig;
  /**
   * Falls back to "default-token" when the selected config or its token is null; it becomes
   * biz_token in every tracking event from this activity.
   */
  public String bizToken;
  public Context appContext;
  public RelativeLayout closeLayout;
  /**
   * Each showQuitDialog call creates a fresh dialog and overwrites this reference.
   */
  public AlertDialog quitDialog = null;
  public ProgressBar progressBar;
  public TextView loadingText;
  
  /**
   * Posts a HideProgressRunnable for the given activity so it runs on that activity's UI thread,
   * whichever thread calls this.
   */
  public static void postToUiThread(LoadingActivity activity)
  {
    activity.runOnUiThread(new HideProgressRunnable(activity));
  }
  
  @Override
  public void onBackPressed()
  {
    // Back does not finish the activity directly; the user must confirm in the quit dialog.
    showQuitDialog(this, getString(R.string.meglive_loadingpage_dialog_tips));
  }
  
  @Override
  public void onClick(View view)
  {
    // The only view registered with this listener is closeLayout, so a tap on the close area also
    // leads to the quit dialog.
    showQuitDialog(this, getString(R.string.meglive_loadingpage_dialog_tips));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loading);
    String language;
    if (usePrivateConfig)
    {
      this.bizToken = ((privateConfig != null) && (privateConfig.getBiztoken() != null)) ? privateConfig.getBiztoken() : "default-token";
      language = (privateConfig != null) ? privateConfig.getLanguage() : null;
    }
    else
    {
      this.bizToken = ((detectConfig != null) && (detectConfig.getBizToken() != null)) ? detectConfig.getBizToken() : "default-token";
      language = (detectConfig != null) ? detectConfig.getLanguage() : null;
    }
    // Runs before any text is set on the views below.
    DetectUtils.applyLanguage(this, language);
    this.appContext = getApplicationContext();
    this.progressBar = findViewById(R.id.progressBar);
    this.progressBar.setVisibility(View.VISIBLE);
    this.loadingText = findViewById(R.id.tv_loading);
    // The shown text comes from AppContextHolder.translate, using the resource string as its key.
    this.loadingText.setText(AppContextHolder.getInstance(this).translate(getString(R.string.key_liveness_home_loading_page_text)));
    this.closeLayout = findViewById(R.id.rl_loading_close);
    this.closeLayout.setOnClickListener(this);
    RotateAnimation animation = (RotateAnimation)AnimationUtils.loadAnimation(this, R.anim.mg_liveness_progress_circle_shape);
    // One turn per 1000 ms, repeating forever, at constant speed.
    animation.setDuration(1000L);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setInterpolator(new LinearInterpolator());
    // The icon id is looked up through AppContextHolder by a key string, not taken from R
    // directly.
    int iconResId = AppContextHolder.getInstance(this).getIconResId(getString(R.string.key_liveness_loading_icon));
    Drawable drawable = getResources().getDrawable(iconResId);
    // With a null drawable the bar keeps its default indeterminate drawable and the rotation is
    // never started.
    if (drawable != null)
    {
      this.progressBar.setIndeterminateDrawable(drawable);
      this.progressBar.startAnimation(animation);
    }
    // onCreate runs on the UI thread, so runOnUiThread executes this runnable immediately instead
    // of queueing it.
    runOnUiThread(new ShowViewsRunnable(this));
    if (usePrivateConfig)
    {
      // Without a config the detector answers ILLEGAL_PARAMETER.
      BaseDetectConfig config = (privateConfig != null) ? DetectUtils.fromPrivateConfig(privateConfig) : null;
      // Media resources are built from a configured path only on the private path; a null config
      // skips this and reaches startLiveness as null.
      if (config != null)
        config.resources = ActivityHelper.createResources(this.appContext, privateConfig.getMediaResourcePath());
      Context context = this.appContext;
      SuccessCallback successCallback = new SuccessCallback(this);
      ErrorCallback errorCallback = new ErrorCallback(this);
      // progress is only reported when a result listener is registered
      ProgressCallback progressCallback = resultListener == null ? null : new ProgressCallback(this);
      // The detector is a shared singleton, and each callback holds this activity.
      LivenessDetector.InstanceHolder.instance.startLiveness(context.getApplicationContext(), config, successCallback, errorCallback, progressCallback);
    }
    else
    {
      BaseDetectConfig config = (detectConfig != null) ? DetectUtils.fromDetectConfig(detectConfig) : null;
      // The public path builds resources with no media path.
      if (config != null)
        config.resources = ActivityHelper.createResources(this.appContext, null);
      Context context = this.appContext;
      DetectCallback detectCallback = new DetectCallback(this);
      CancelCallback cancelCallback = new CancelCallback(this);
      // The public path never passes a progress callback, whatever resultListener holds.
      LivenessDetector.InstanceHolder.instance.startLiveness(context.getApplicationContext(), config, detectCallback, cancelCallback, null);
    }
    EventTracker.project = "liveness-sdk";
    String token = this.bizToken;
    JSONObject message = null;
    // the same event is not reported twice in a row
    if (!EventTracker.disabled && !TextUtils.isEmpty("enter_loading_page") && !"enter_loading_page".equals(EventTracker.lastEvent))
    {
      try
      {
        JSONObject event = new JSONObject();
        event.put("type", "track");
        event.put("project", EventTracker.project);
        event.put("event_id", UUID.randomUUID().toString());
        event.put("time", System.currentTimeMillis());
        event.put("event", "enter_loading_page");
        JSONObject properties = new JSONObject();
        properties.put("liveness", 4);
        properties.put("biz_token", token);
        properties.put("try_times", 0);
        // Pre-increment on a shared static counter, so events are numbered in creation order
        // across the whole tracker; a counter at 3 gives this event index 4.
        properties.put("index", ++EventTracker.eventIndex);
        event.put("properties", properties);
        // Set only after every put succeeds; on a JSONException message stays null and lastEvent
        // keeps its old value.
        EventTracker.lastEvent = "enter_loading_page";
        message = event;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    // Called even when message is null, for example when tracking is disabled or this event was
    // the last one built.
    EventReporter.report(message);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Clearing the statics stops a finished activity's config and listener from leaking into the
    // next launch, which must set them again.
    detectConfig = null;
    privateConfig = null;
    resultListener = null;
  }
  
  public final void showQuitDialog(Context context, String tips)
  {
    EventTracker.project = "liveness-sdk";
    String token = this.bizToken;
    JSONObject message = null;
    if (!EventTracker.disabled && !TextUtils.isEmpty("click_quit_icon") && !"click_quit_icon".equals(EventTracker.lastEvent))
    {
      try
      {
        JSONObject event = new JSONObject();
        event.put("type", "track");
        event.put("project", EventTracker.project);
        event.put("event_id", UUID.randomUUID().toString());
        event.put("time", System.currentTimeMillis());
        event.put("event", "click_quit_icon");
        JSONObject properties = new JSONObject();
        properties.put("liveness", 4);
        properties.put("biz_token", token);
        properties.put("try_times", 0);
        properties.put("index", ++EventTracker.eventIndex);
        event.put("properties", properties);
        EventTracker.lastEvent = "click_quit_icon";
        message = event;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    EventReporter.report(message);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Not cancelable, so the dialog can only be closed through one of its two buttons.
    builder.setMessage(tips).setCancelable(false).setPositiveButton(getString(R.string.meglive_loadingpage_dialog_yes), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        LoadingActivity activity = LoadingActivity.this;
        EventTracker.project = "liveness-sdk";
        EventTracker tracker = EventTracker.InstanceHolder.instance;
        // These two events are built by EventTracker.createEvent instead of inline like the other
        // events in this file.
        EventReporter.report(tracker.createEvent("click_confirm_quit", activity.bizToken, 4));
        EventTracker.project = "liveness-sdk";
        EventReporter.report(tracker.createEvent("cancel_loading:user_cancel", activity.bizToken, 4));
        if (LoadingActivity.usePrivateConfig)
        {
          // The private path only records USER_CANCEL here and skips the upload and dispatch
          // below.
          PrivateResultRecorder.InstanceHolder.instance.record(ResultCode.USER_CANCEL);
        }
        else
        {
          DetectResultHandler handler = DetectResultHandler.InstanceHolder.instance;
          ResultCode resultCode = ResultCode.USER_CANCEL;
          if (handler.context != null)
          {
            MegLiveDetectConfig config = handler.detectConfig;
            // Upload needs a handler context, a config with a host, and a biz token; if any is
            // missing it goes straight to dispatch.
            if ((config != null) && (config.getHost() != null) && (handler.bizToken != null))
            {
              try
              {
                // The native libraries are loaded in this order before the MegDelta call; any
                // Throwable, including a failed load, is swallowed by the catch below.
                System.loadLibrary("megface_v5");
                System.loadLibrary("faceidlivenessv5");
                String deltaParams = DetectUtils.buildDeltaParams(handler.context, handler.bizToken);
                // The payload combines the events string collected by EventReporter with
                // parameters built from the handler's context and token.
                byte[] deltaWithoutVideo = MegDelta.getDeltaWithoutVideo(EventReporter.getEventsString(), deltaParams, "");
                DeltaUploader.getInstance().upload(handler.context, handler.detectConfig.getHost(), handler.bizToken, 2, deltaWithoutVideo, null);
              }
              catch (Throwable e)
              {
                // uploading the delta is best effort
              }
            }
          }
          // Dispatched whether the upload was skipped, succeeded or threw, so the caller always
          // receives USER_CANCEL on this path.
          handler.dispatchResult(resultCode.getOutsideCode(), resultCode.getMessage());
        }
        // The activity finishes before the dialog is dismissed, and both paths reach this point.
        activity.finish();
        dialog.dismiss();
      }
    }).setNegativeButton(getString(R.string.meglive_loadingpage_dialog_no), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        EventTracker.project = "liveness-sdk";
        String token = LoadingActivity.this.bizToken;
        JSONObject message = null;
        // Uses the same rule as the other inline events: skipped if tracking is disabled or
        // click_cancel_quit was the last event built.
        if (!EventTracker.disabled && !TextUtils.isEmpty("click_cancel_quit") && !"click_cancel_quit".equals(EventTracker.lastEvent))
        {
          try
          {
            JSONObject event = new JSONObject();
            event.put("type", "track");
            event.put("project", EventTracker.project);
            event.put("event_id", UUID.randomUUID().toString());
            event.put("time", System.currentTimeMillis());
            event.put("event", "click_cancel_quit");
            JSONObject properties = new JSONObject();
            properties.put("liveness", 4);
            properties.put("biz_token", token);
            properties.put("try_times", 0);
            properties.put("index", ++EventTracker.eventIndex);
            event.put("properties", properties);
            EventTracker.lastEvent = "click_cancel_quit";
            message = event;
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        EventReporter.report(message);
        // Declining only closes the dialog; the activity stays open.
        dialog.dismiss();
      }
    });
    // Built on the context passed in, which both callers supply as this activity.
    this.quitDialog = builder.create();
    this.quitDialog.show();
  }
}
