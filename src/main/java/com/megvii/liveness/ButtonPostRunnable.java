package com.megvii.liveness;

import com.megvii.lv5.sdk.detect.guide.GrantActivity;

public class ButtonPostRunnable implements Runnable {
    public final GrantActivity activity;

    public ButtonPostRunnable(GrantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.beginDetectButton.setEnabled(true);
    }
}
