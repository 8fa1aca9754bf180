/*
 * Holds one frame animation in a public field, nothing more.
 */
package com.megvii.liveness;

import android.graphics.drawable.AnimationDrawable;

public class AnimationHolder {
    public AnimationDrawable animationDrawable;
}
