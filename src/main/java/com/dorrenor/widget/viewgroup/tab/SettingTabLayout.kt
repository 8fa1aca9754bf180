/*
 * Inflates a setting row and sets its title from the title attribute; each setter looks up its
 * child by id on every call.
 */
package com.dorrenor.widget.viewgroup.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorrenor.widget.R

/**
 * 设置项：标题、副标题、右侧图标和底部分割线，标题可由 app:title 指定
 */
class SettingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_setting_tab, this, true)
        // Works with null attrs too; the array has to be recycled once read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingTabLayout)
        // Without the attribute this is null, leaving the title empty.
        setTitle(typedArray.getString(R.styleable.SettingTabLayout_title))
        typedArray.recycle()
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_tab_title).text = title
    }

    fun setSubTitle(subTitle: String?) {
        findViewById<TextView>(R.id.tv_tab_sub_title).text = subTitle
    }

    fun setIconVisibility(visible: Boolean) {
        // GONE also frees the icon's space.
        findViewById<View>(R.id.iv_tab_icon).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setDividerVisibility(visible: Boolean) {
        findViewById<View>(R.id.v_tab_divider).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
