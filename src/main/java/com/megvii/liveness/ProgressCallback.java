package com.megvii.liveness;

import com.megvii.lv5.sdk.loading.LoadingActivity;

/**
 * Private mode 2: the licence request is sent by the host app's listener.
 */
public class ProgressCallback implements HttpSender {
    public final LoadingActivity activity;

    public ProgressCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void send(String requestData, ResponseHandler handler) {
        if (LoadingActivity.resultListener != null) {
            LoadingActivity.resultListener.send(requestData, handler);
        }
    }
}
