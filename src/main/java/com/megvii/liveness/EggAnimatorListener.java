/*
 * Copies each animation frame's value into the EggView and invalidates it so it redraws; the
 * animator must produce Integer values or the cast throws.
 */
package com.megvii.liveness;

import android.animation.ValueAnimator;

import com.megvii.lv5.sdk.view.EggView;

public class EggAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final EggView view;


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.animValue = (int) animation.getAnimatedValue();
        this.view.invalidate();
    }

    public EggAnimatorListener(EggView view) {
        this.view = view;
    }
}
