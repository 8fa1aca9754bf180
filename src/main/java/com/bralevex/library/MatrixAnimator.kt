/*
 * Animates a Matrix by moving each of its nine values in a straight line from start to end over
 * the duration, which defaults to 200 ms. The values are copied when the animator is built. On
 * each frame, subclasses receive the blended values in onValuesUpdated.
 */
package com.bralevex.library

import android.animation.ValueAnimator
import android.graphics.Matrix

abstract class MatrixAnimator(start: Matrix, end: Matrix, duration: Long = 200) : ValueAnimator(), ValueAnimator.AnimatorUpdateListener {
    private val startValues = FloatArray(9)
    private val endValues = FloatArray(9)
    private val currentValues = FloatArray(9)

    init {
        setFloatValues(0f, 1f)
        setDuration(duration)
        addUpdateListener(this@MatrixAnimator)
        start.getValues(startValues)
        end.getValues(endValues)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        for (i in startValues.indices) {
            // For example, start 1, end 3 and fraction 0.25 give 1.5.
            currentValues[i] = startValues[i] + fraction * (endValues[i] - startValues[i])
        }
        // The same array is reused for every frame.
        onValuesUpdated(currentValues)
    }

    abstract fun onValuesUpdated(values: FloatArray)

    companion object
}
