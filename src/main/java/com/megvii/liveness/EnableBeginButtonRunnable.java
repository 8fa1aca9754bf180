/*
 * Re-enables the guide activity's begin button when run; it touches a view, so it must be posted
 * to the UI thread.
 */
package com.megvii.liveness;

import com.megvii.lv5.sdk.detect.guide.GrantActivity;

public class EnableBeginButtonRunnable implements Runnable {
    public final GrantActivity activity;

    public EnableBeginButtonRunnable(GrantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.beginDetectButton.setEnabled(true);
    }
}
