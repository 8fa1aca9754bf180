package com.torsavio.module.business.ui.activity.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager

/**
 * The home card: a row of tab titles (its first child) over one page a tab (its other children).
 * The selected tab is kept in PageState, so it survives the screen's recreation.
 */
class MainCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), PageSelectionListener {

    private val tabs: List<View>
        get() = (getChildAt(0) as? ViewGroup)?.let { row -> (0 until row.childCount).map { row.getChildAt(it) } }.orEmpty()

    private val pages: List<View>
        get() = (1 until childCount).map { getChildAt(it) }

    init {
        orientation = VERTICAL
    }

    /** Shows the saved tab; [fm] is the screen's fragment manager. */
    fun pullData(fm: FragmentManager) = pull()

    fun registerListener() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { onPageSelected(index) } }
    }

    /** Shows the page of PageState again, e.g. after the work state changed. */
    fun pull() {
        show(PageState.INSTANCE.page)
    }

    override fun onPageSelected(page: Int) {
        PageState.INSTANCE.page = page
        show(page)
    }

    private fun show(page: Int) {
        // A saved index past the last page falls back to the first.
        val selected = if (page in pages.indices) page else 0
        pages.forEachIndexed { index, view -> view.visibility = if (index == selected) View.VISIBLE else View.GONE }
        tabs.forEachIndexed { index, tab ->
            tab.isSelected = index == selected
            (tab as? TextView)?.alpha = if (index == selected) 1f else 0.5f
        }
    }
}
