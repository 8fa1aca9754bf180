/*
 * Handles a private-mode start status on the UI thread. The finish code opens the guide activity,
 * a too-frequent-request code is dropped without recording, and any other code goes to the private
 * result recorder together with its key and message. The loading activity finishes in every case.
 */
package com.megvii.liveness;

import android.content.Intent;

import com.megvii.lv5.sdk.detect.guide.GrantActivity;
import com.megvii.lv5.sdk.loading.LoadingActivity;

/**
 * Private mode's start status: a passed licence goes on to the guide page, anything else is
 * recorded.
 */
public class ErrorCallback implements StatusCallback {
    public final LoadingActivity activity;

    public ErrorCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(final String key, final int value, final String message) {
        // The status may arrive off the main thread, but starting and finishing activities must
        // happen on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value == ResultCode.LIVENESS_FINISH.getOutsideCode()) {
                    activity.startActivity(new Intent(activity, GrantActivity.class));
                } else if (value != ResultCode.REQUEST_FREQUENTLY.getOutsideCode()) {
                    PrivateResultRecorder.InstanceHolder.instance.recordResult(value, message, key, null, null, null);
                }
                activity.finish();
            }
        });
    }
}
