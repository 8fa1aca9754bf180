/*
 * Adapts the ResultListener callback to the shared DetectResultHandler, passing a null biz token;
 * the handler forwards only the code and message to the host.
 */
package com.megvii.liveness;

import com.megvii.lv5.sdk.loading.LoadingActivity;

/**
 * Public mode's detection result, handed to the host's listener.
 */
public class DetectCallback implements ResultListener {
    public final LoadingActivity activity;

    public DetectCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String message, DetectResult result, byte[] originDelta, byte[] videoDelta) {
        DetectResultHandler.InstanceHolder.instance.recordResult(code, message, null, result, originDelta, videoDelta);
    }
}
