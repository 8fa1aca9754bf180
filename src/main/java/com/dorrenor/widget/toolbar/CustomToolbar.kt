/*
 * A RelativeLayout that inflates a fixed toolbar layout and exposes its title, menu text, icons,
 * red dots, click callbacks and colour scheme as Kotlin properties. Each property setter stores
 * its value and pushes it straight into the matching child view, so views must be bound before any
 * setter runs. The constructor binds the children, reads the XML attributes through those same
 * setters, then applies the resolved values once more. Colour mode, gradient and explicit text
 * colours all write the same text colours and background, so whichever is set last wins.
 */
package com.dorrenor.widget.toolbar

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorrenor.widget.R

/**
 * Property initializers below fill only the backing fields and do not call their setters, so the
 * lateinit views are not touched before init binds them.
 */
class CustomToolbar @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr) {

    /**
     * Bound once in init from the inflated layout; reading any of these before then throws.
     */
    private lateinit var toolbarLayout: RelativeLayout
    private lateinit var titleView: TextView
    private lateinit var menuView: TextView
    private lateinit var navigationIconView: ImageView
    private lateinit var menuIconView: ImageView
    /**
     * toolbar右侧icon的小红点
     * */
    private  lateinit var menuIconRedTipView: ImageView

    /**
     * toolbar左侧 回退icon的小红点
     * */
    private lateinit var navigationIconRedTipView: ImageView

    /**
     * toolbar 右侧文字控件
     * */
    private lateinit var endMenuView: TextView

    //标题
    var title: String? = null
        set(value) {
            // A null title is stored but leaves the text already on screen unchanged.
            field = value
            if (value != null) {
                titleView.text = value
            }
        }
    //右侧文本
    var menuText: String?  = null
        set(value) {
            field = value
            if (value != null) {
                menuView.text = value
            }
        }

    /**
     * Text colours start as white to match the default colour mode 0.
     */
    var titleColor: Int = ContextCompat.getColor(context, R.color.white)
        set(value) {
            field = value
            titleView.setTextColor(value)
        }

    var menuTextColor: Int = ContextCompat.getColor(context, R.color.white)
        set(color) {
            field = color
            menuView.setTextColor(color)
        }

    var titleSize: Float = 18F
        set(value) {
            field = value
            titleView.textSize = value
        }

    var menuTextSize = 14F
        set(value) {
            field = value
            menuView.textSize = value
        }

    /**
     * The value -1 means no icon: assigning it keeps whatever image is already showing.
     */
    var navigationIcon: Int = -1
        set(value) {
            field = value
            if (value != -1) {
                navigationIconView.setImageResource(value)
            }
        }

    /**
     * Setting an icon also makes the view visible; assigning -1 afterwards does not hide it again.
     */
    var menuIcon: Int = -1
        set(value) {
            field = value
            if (value != -1) {
                menuIconView.visibility = VISIBLE
                menuIconView.setImageResource(value)
            }
        }

    //是否是黑暗模式
    var darkMode: Boolean = false
        set(value) {
            // Dark mode maps to colour mode 0 and light mode to 1, so false gives a white
            // background, text_black2 titles and text_indigo2 menu text.
            field = value
            if (value) {
                toolbarColorMode = 0
            } else {
                toolbarColorMode = 1
            }
        }

    //是否显示红点
    var redTipVisible: Boolean = false
        set(value) {
            field = value
            // The getter returns the field just assigned, so this reads the new value.
            menuIconRedTipView.visibility = if (redTipVisible) View.VISIBLE else View.GONE
        }

    //控制左侧返回icon的红点展示隐藏
    var navRedTipVisible: Boolean = false
        set(value) {
            field = value
            navigationIconRedTipView.visibility = if (navRedTipVisible) View.VISIBLE else View.GONE
        }

    //右侧图标点击监听事件
    var menuIconListener: (() -> Unit)? = null
        set(value) {
            // Assigning null stores null but leaves any click listener already attached to the
            // view in place.
            field = value
            if (value != null) {
                menuIconView.setOnClickListener {
                    value()
                }
            }
        }

    var navigationListener: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                navigationIconView.setOnClickListener {
                    value()
                }
            }
        }

    var menuListener: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                menuView.setOnClickListener {
                    value()
                }
            }
        }

    /**
     * Mode 0 is dark, 1 is light and 2 is gradient; any other number is stored without changing
     * the views.
     */
    var toolbarColorMode: Int = 0
        set(value) {
            field = value
            when (value) {
                0 -> {//黑暗模式
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.white))
                    menuView.setTextColor(ContextCompat.getColor(context, R.color.white))
                    toolbarLayout.background= ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary))
                }
                1 -> {//明亮模式
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.text_black2))
                    menuView.setTextColor(ContextCompat.getColor(context, R.color.text_indigo2))
                    toolbarLayout.background = ColorDrawable(ContextCompat.getColor(context, R.color.white))
                }
                2 -> {//渐变模式
                    // The gradient mode does nothing until a gradient resource is known, so
                    // setting the mode before the gradient leaves the earlier look in place.
                    if (gradientColor != -1) {
                        titleView.setTextColor(ContextCompat.getColor(context, R.color.white))
                        menuView.setTextColor(ContextCompat.getColor(context, R.color.white))
                        toolbarLayout.background = ContextCompat.getDrawable(context, gradientColor)
                    }
                }
            }
        }

    /**
     * 渐变色
     * */
    var gradientColor: Int = -1
        set(value) {
            field = value
            // This applies only in mode 2 and only for values above zero; the value is used as a
            // drawable resource id, not as a colour.
            if (toolbarColorMode == 2 && value > 0) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.white))
                menuView.setTextColor(ContextCompat.getColor(context, R.color.white))
                toolbarLayout.background = ContextCompat.getDrawable(context, value)
            }
        }


    init {
        // The layout is attached to this view itself, which is why the findViewById calls below
        // can find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar, this, true)
        toolbarLayout = findViewById(R.id.rl_toolbar)
        titleView = findViewById(R.id.tv_title)
        menuView = findViewById(R.id.tv_menu)
        navigationIconView = findViewById(R.id.iv_navigation_icon)
        menuIconView = findViewById(R.id.iv_menu_icon)
        menuIconRedTipView = findViewById(R.id.iv_menu_icon_red_tip)
        navigationIconRedTipView = findViewById(R.id.iv_navigation_icon_red_tip)
        endMenuView = findViewById(R.id.tv_end_menu)

        // Every attribute goes through its property setter, so the views already change as each
        // value is read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar)
        // The color mode is applied before titleColor and menuTextColor below, so an explicit text
        // color in XML overrides the mode's text colors, while the mode's background stays. Without
        // one, light mode keeps its dark text and the other modes white.
        toolbarColorMode = array.getInt(R.styleable.CustomToolbar_toolbarColorMode, 0)
        // Because the mode was set first, in XML this is the assignment that actually paints a
        // gradient background.
        gradientColor = array.getInt(R.styleable.CustomToolbar_gradientColor, -1)
        title = array.getString(R.styleable.CustomToolbar_title)
        menuText = array.getString(R.styleable.CustomToolbar_menuText)
        // Without an explicit colour, light mode keeps the dark text colour its mode just applied,
        // and other modes fall back to white.
        titleColor = array.getColor(R.styleable.CustomToolbar_titleColor, if (toolbarColorMode == 1) titleView.currentTextColor else ContextCompat.getColor(context, R.color.white))
        menuTextColor = array.getColor(R.styleable.CustomToolbar_menuTextColor, if (toolbarColorMode == 1) menuView.currentTextColor else ContextCompat.getColor(context, R.color.white))
        titleSize = array.getFloat(R.styleable.CustomToolbar_titleTextSize, 18F)
        menuTextSize = array.getFloat(R.styleable.CustomToolbar_menuTextSize, 14F)
        navigationIcon = array.getResourceId(R.styleable.CustomToolbar_navigationIcon, -1)
        array.recycle()

        // These repeat what the setters above already did, so they change nothing unless the
        // stored values and the views have drifted apart.
        if (title != null) {
            titleView.text = title
        }

        if (menuText != null) {
            menuView.text = menuText
        }

        titleView.setTextColor(titleColor)
        menuView.setTextColor(menuTextColor)
        titleView.textSize = titleSize
        menuView.textSize = menuTextSize


        if (navigationIcon != -1) {
            navigationIconView.setImageResource(navigationIcon)
        }

        // Reapplies the gradient last so that in mode 2 the white text overrides any titleColor or
        // menuTextColor given in XML.
        if (gradientColor != -1 && toolbarColorMode == 2) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.white))
            menuView.setTextColor(ContextCompat.getColor(context, R.color.white))
            toolbarLayout.background = ContextCompat.getDrawable(context, gradientColor)
        }
    }
}
