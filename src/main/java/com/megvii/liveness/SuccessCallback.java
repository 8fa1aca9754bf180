/*
 * Hands each onResult to the shared PrivateResultRecorder, passing null for the biz token.
 */
package com.megvii.liveness;

import com.megvii.lv5.sdk.loading.LoadingActivity;

/**
 * Private mode's detection result, recorded.
 */
public class SuccessCallback implements ResultListener {
    public final LoadingActivity activity;

    public SuccessCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String message, DetectResult result, byte[] originDelta, byte[] videoDelta) {
        // Calls recordResult directly, so lastCode keeps its old value; only record(ResultCode)
        // sets it.
        PrivateResultRecorder.InstanceHolder.instance.recordResult(code, message, null, result, originDelta, videoDelta);
    }
}
