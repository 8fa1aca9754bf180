/*
 * Hides the loading activity's progress bar with GONE, so it also stops taking layout space; it
 * must run on the UI thread.
 */
package com.megvii.liveness;

import android.view.View;

import com.megvii.lv5.sdk.loading.LoadingActivity;

public class HideProgressRunnable implements Runnable {
    public final LoadingActivity activity;

    public HideProgressRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
    }
}
