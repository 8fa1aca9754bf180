/*
 * Makes the loading activity's progress bar and loading text visible; it touches views, so it must
 * run on the UI thread.
 */
package com.megvii.liveness;

import android.view.View;

import com.megvii.lv5.sdk.loading.LoadingActivity;

public class ShowViewsRunnable implements Runnable {
    public final LoadingActivity activity;

	@Override
	public void run() {
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.loadingText.setVisibility(View.VISIBLE);
	}

	public ShowViewsRunnable(LoadingActivity activity) {
		this.activity = activity;
	}
}
