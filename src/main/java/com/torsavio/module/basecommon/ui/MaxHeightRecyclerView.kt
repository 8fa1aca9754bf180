/*
 * Caps the list's measured height by replacing the height spec passed to RecyclerView's measuring.
 * The cap is a dimension read once from the XML attributes.
 */
package com.torsavio.module.basecommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.module.basecommon.R

/**
 * RecyclerView，高度不超过 app:maxHeight
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    private val maxHeight: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // -1 marks the attribute as unset, which leaves measuring unchanged.
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxHeight, -1)
        typedArray.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // AT_MOST still lets the list be shorter than the cap. With a 300px cap and ten 50px rows,
        // the list measures 300px. When a cap is set, the parent's spec is replaced rather than
        // combined.
        val spec = if (maxHeight >= 0) View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) else heightSpec
        super.onMeasure(widthSpec, spec)
    }
}
