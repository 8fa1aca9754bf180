/*
 * When an animation ends, this puts the given text into the activity's primary text view and runs
 * the activity's fade animation on both the primary and secondary text views.
 */
package com.megvii.liveness;

import android.view.animation.Animation;

import com.megvii.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity;

public class TextSwitchAnimationListener implements Animation.AnimationListener {
    public final ActionFlashLivenessActivity activity;
    public final String text;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fade starts before the text is swapped, and both views start the same fadeAnimation
        // object.
        activity.primaryText.startAnimation(activity.fadeAnimation);
        activity.primaryText.setText(text);
        activity.secondaryText.startAnimation(activity.fadeAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public TextSwitchAnimationListener(ActionFlashLivenessActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }
}
