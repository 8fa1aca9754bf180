/*
 * Decays a 2D value pair toward zero, using an animator whose 0-to-1 range and 1,000,000 ms
 * duration serve only as a per-frame ticker; subclasses decide through checkBounds whether each
 * frame's pair is still allowed.
 */
package com.bralevex.library

import android.animation.ValueAnimator

abstract class DampingAnimator(v0: Float, v1: Float) : ValueAnimator(), ValueAnimator.AnimatorUpdateListener {

    private val values = floatArrayOf(v0, v1)
    private val damping = 0.9f

    init {
        setFloatValues(0.0f, 1.0f)
        duration = 1_000_000
        addUpdateListener(this)
    }

    // Damps the values on every frame and stops once they are rejected or nearly zero.
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val inBounds = checkBounds(values[0], values[1])
        values[0] *= damping
        values[1] *= damping
        // Bounds are tested on the pair before this frame's damping; starting at (10, 0), the
        // length falls below 1 on the 22nd update and the animator cancels.
        if (!inBounds || GeometryUtil.instance.distance(0f, 0f, values[0], values[1]) < 1.0f) {
            animation.cancel()
        }
    }

    abstract fun checkBounds(x: Float, y: Float): Boolean
}
