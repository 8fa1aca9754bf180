/*
 * Stops the holder's animation drawable when run, reading the field at run time and doing nothing
 * while it is still null.
 */
package com.megvii.liveness;

import android.graphics.drawable.AnimationDrawable;

public class AnimationStopper implements Runnable {
    public final AnimationHolder holder;

    @Override
    public void run() {
        AnimationDrawable animationDrawable = holder.animationDrawable;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public AnimationStopper(AnimationHolder holder) {
        this.holder = holder;
    }
}
