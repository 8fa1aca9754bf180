/*
 * Bottom bar that inflates a layout with a left button, a middle area holding a Lottie view and a
 * text, and a right button, and styles them from XML attributes. The constructor inflates the
 * layout, looks up the children, reads the attributes and then applies them in refreshViews, in
 * that order, so attribute defaults can come from the inflated children. setWorkStatus switches
 * between idle and working by animating the middle area's width and alpha together. The animating
 * flag makes the bar swallow touches until the alpha animation ends. Clicks go to
 * mBottomViewListener, and workStatus decides whether the middle or the right click is forwarded.
 */
package com.dorrenor.widget.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.dorrenor.widget.R
import com.bralevex.library.click
import com.bralevex.library.dp2px

class HomeBottomBar @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0,
                                              defStyleRes: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * readAttributes fills these fields once and refreshViews pushes them to the children; the
     * texts and drawables stay null when their attribute is missing.
     */
    private var leftText: String? = null

    private var rightText: String? = null

    /**
     * Shown in the middle while idle; middleListeningText replaces it when a switch to working
     * ends.
     */
    private var middleIdleText: String? = null


    private var middleListeningText: String? = null


    /**
     * Pixel sizes, applied with COMPLEX_UNIT_PX; readAttributes always gives them a value, falling
     * back to the child's current size.
     */
    private var leftTextSize: Float? = null

    private var rightTextSize: Float? = null

    private var middleTextSize: Float? = null

    private var leftTextColor: Int? = null

    private var rightTextColor: Int? = null

    private var middleTextColor: Int? = null


    private var leftBackground: Drawable? = null

    private var rightBackground: Drawable? = null

    /**
     * Idle background of the middle area; it is swapped for a transparent drawable when a switch
     * to working ends.
     */
    private var middleBackground: Drawable? = null

    /**
     * False hides the left button with GONE, so it takes no space in the bar.
     */
    private var showLeft: Boolean = true

    /**
     * Lottie asset name; null or empty leaves the Lottie view's animation as the layout set it.
     */
    private var animationFileName: String? = null

    private var lottieView: LottieAnimationView? = null

    //work 状态的按钮
    private var workOperateView: View? = null
    private var workOperateText: TextView? = null
    private var rightButton: Button? = null
    private var leftButton: Button? = null

    /**
     * True means working. Only animateWorkStatus changes it, and the right and middle click
     * handlers read it.
     */
    private var workStatus: Boolean = false

    /**
     * Set when a status switch starts and cleared in the alpha animator's onAnimationEnd.
     */
    private var animating = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Intercepting sends the gesture to this layout's own onTouchEvent, so no child gets a tap
        // during a transition.
        if (animating) return true
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Reads the system display metrics, so this is the full screen width, not the parent's width.
     */
    private fun getDeviceWidth(): Int {
        val dm: DisplayMetrics = Resources.getSystem().displayMetrics
        return dm.widthPixels
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs: the bar is always exactly the screen width by 80dp high.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                getDeviceWidth(),
                MeasureSpec.EXACTLY
            ), MeasureSpec.makeMeasureSpec(
                context.dp2px(80f),
                MeasureSpec.EXACTLY
            )
        )
    }

    fun setWorkStatus(inWork: Boolean) {
        animateWorkStatus(inWork)
    }

    /**
     * Repeating the current status does nothing. The new status is stored before any animating, so
     * the listeners below read the target state. A middle view that is detached or has no layout
     * params (the status set from onResume, before the window is attached) switches at once.
     */
    private fun animateWorkStatus(doWork: Boolean) {
        if (doWork == workStatus) return
        workStatus = doWork
        animating = true
        // With a duration of 0 the animators still finish and call their listeners, so the final
        // state is applied at once.
        val duration = if (workOperateView?.isAttachedToWindow == false || workOperateView?.layoutParams == null) 0L else 500L

        val params = workOperateView?.layoutParams
        // Before layout the left button's width is 0, not null, so the 80dp fallback applies only
        // when the button is missing from the layout.
        val idleWidth = getDeviceWidth() - (leftButton?.width ?: context.dp2px(80f)) - context.dp2px(10f) * 3
        val workingWidth = getDeviceWidth() -
                (leftButton?.width ?: context.dp2px(80f)) -
                (leftButton?.width ?: context.dp2px(80f)) - context.dp2px(10f) * 4
        // A switch to working starts from the idle width, and a switch back to idle starts from
        // the working width.
        val startWidth = if (!workStatus) workingWidth else idleWidth
        // The right button is only made INVISIBLE, never GONE, so its measured width stays
        // available here.
        val secondEndWidth = Math.max(rightButton?.width ?: 0, rightButton?.measuredWidth ?: 0) + context.dp2px(10f)
        // With a 1080px screen, 200px left and right buttons and 10dp = 30px: idle is 790, working
        // is 560 and the step is 230. Going to work animates 790 to 560, and going back animates
        // 560 to 790.
        val endWidth = if (workStatus) startWidth - secondEndWidth else startWidth + secondEndWidth

        // Fades the middle area out when switching to working and back in when switching to idle.
        val alphaAnimator = ValueAnimator.ofFloat(if (workStatus) 1.0f else 0.0f, if (workStatus) 0.0f else 1.0f)
        alphaAnimator.duration = duration
        alphaAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            workOperateView?.alpha = alpha
        })
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // On the way back to idle the idle background is put back before the fade-in, so
                // it shows during the whole animation.
                if (!workStatus) {
                    workOperateView?.background = middleBackground
                }
            }
            override fun onAnimationEnd(animation: Animator) {
                // Touch blocking ends with the alpha animator; the width animator has the same
                // duration.
                animating = false
                workOperateView?.alpha = 1.0f
                // android.R.color.transparent resolves to a fully transparent color drawable.
                val transparentDrawable = ContextCompat.getDrawable(context, android.R.color.transparent)
                workOperateView?.background = if (!workStatus) middleBackground else transparentDrawable
                if (workStatus) {
                    rightButton?.visibility = View.VISIBLE
                    workOperateText?.text = middleListeningText
                    lottieView?.visibility = View.VISIBLE
                    // Caps playback at frame 90 of the Lottie animation.
                    lottieView?.setMaxFrame(90)
                    lottieView?.playAnimation()
                } else {
                    // INVISIBLE keeps the right button's space and width for the next switch.
                    rightButton?.visibility = View.INVISIBLE
                    workOperateText?.text = middleIdleText
                    lottieView?.visibility = View.INVISIBLE
                    lottieView?.cancelAnimation()
                }
            }
        })

        val widthAnimator = ValueAnimator.ofFloat(startWidth.toFloat(), endWidth.toFloat())
        widthAnimator.duration = duration
        widthAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val width = animation.animatedValue as Float
            // params is the view's own LayoutParams object, and assigning it back triggers a new
            // layout on each frame.
            params?.width = width.toInt()
            workOperateView?.layoutParams = params
        })
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(widthAnimator, alphaAnimator)
        animatorSet.start()
    }

    /**
     * Null sizes and colors are skipped. Null texts and drawables are set as they are, which
     * replaces whatever the layout gave the children.
     */
    private fun refreshViews() {
        if (!animationFileName.isNullOrEmpty()) {
            lottieView?.setAnimation(animationFileName)
        }
        leftButton?.visibility = if (showLeft) View.VISIBLE else View.GONE
        leftButton?.text = leftText
        leftButton?.background = leftBackground
        rightButton?.text = rightText
        rightButton?.background = rightBackground
        workOperateText?.text = middleIdleText
        // getDimension returns pixels, so the sizes are set in COMPLEX_UNIT_PX and not scaled a
        // second time.
        leftTextSize?.let { leftButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        rightTextSize?.let { rightButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        middleTextSize?.let { workOperateText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        leftTextColor?.let { leftButton?.setTextColor(it) }
        rightTextColor?.let { rightButton?.setTextColor(it) }
        middleTextColor?.let { workOperateText?.setTextColor(it) }
        workOperateView?.background = middleBackground
    }

    /**
     * Text sizes and colors default to those the layout gives the children (14dp and white for a
     * missing child). showLeft is overwritten only when the attribute is present, otherwise it
     * stays true.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        val defaultTextSize = context.dp2px(14f).toFloat()
        val defaultTextColor = ContextCompat.getColor(context, android.R.color.white)
        val ta = context?.obtainStyledAttributes(attrs, R.styleable.HomeBottomBar)
        ta?.let {
            leftText = it.getString(R.styleable.HomeBottomBar_text_left)
            rightText = it.getString(R.styleable.HomeBottomBar_text_right)
            middleIdleText = it.getString(R.styleable.HomeBottomBar_text_middle_idle)
            middleListeningText = it.getString(R.styleable.HomeBottomBar_text_middle_listening)
            leftTextSize = it.getDimension(R.styleable.HomeBottomBar_textSizeLeft, leftButton?.textSize ?: defaultTextSize)
            rightTextSize = it.getDimension(R.styleable.HomeBottomBar_textSizeRight, rightButton?.textSize ?: defaultTextSize)
            middleTextSize = it.getDimension(R.styleable.HomeBottomBar_textSizeMiddle, workOperateText?.textSize ?: defaultTextSize)
            leftTextColor = it.getColor(R.styleable.HomeBottomBar_textColorLeft, leftButton?.currentTextColor ?: defaultTextColor)
            rightTextColor = it.getColor(R.styleable.HomeBottomBar_textColorRight, rightButton?.currentTextColor ?: defaultTextColor)
            middleTextColor = it.getColor(R.styleable.HomeBottomBar_textColorMiddle, workOperateText?.currentTextColor ?: defaultTextColor)
            leftBackground = it.getDrawable(R.styleable.HomeBottomBar_bg_left)
            rightBackground = it.getDrawable(R.styleable.HomeBottomBar_bg_right)
            middleBackground = it.getDrawable(R.styleable.HomeBottomBar_bg_middle)
            if (it.hasValue(R.styleable.HomeBottomBar_showLeft)) {
                showLeft = it.getBoolean(R.styleable.HomeBottomBar_showLeft, true)
            }
            animationFileName = it.getString(R.styleable.HomeBottomBar_animationFileName)
            // The TypedArray is recycled only after all values have been copied into the fields.
            it.recycle()
        }
    }

    /**
     * Receives the bar's clicks; while it is null, clicks are dropped.
     */
    var mBottomViewListener: BottomViewListener? = null

    init {
        // Inflates into this FrameLayout, so the layout's views become direct children of the bar.
        LayoutInflater.from(context).inflate(R.layout.layout_home_bottom_bar, this)
        lottieView = findViewById(R.id.lottieView)
        workOperateView = findViewById(R.id.fl_work_operate)
        workOperateText = findViewById(R.id.tv_work_operate)
        rightButton = findViewById(R.id.btn_right)
        leftButton = findViewById(R.id.btn_left)
        // Must follow the lookups above, because the defaults read the children's current text
        // size and color.
        readAttributes(attrs)
        refreshViews()
        findViewById<View>(R.id.btn_left).click {
            mBottomViewListener?.onLeftClick()
        }
        findViewById<View>(R.id.btn_right).click {
            // The right button is visible only while working, and its click is forwarded only
            // then.
            if (workStatus) {
                mBottomViewListener?.onRightClick()
            }
        }
        workOperateView?.click {
            // The middle area forwards clicks only while idle.
            if (!workStatus) {
                mBottomViewListener?.onMiddleClick()
            }
        }
    }

    /**
     * Callbacks for the three parts of the bar, called on the main thread from the click handlers.
     */
    interface BottomViewListener {
        fun onLeftClick()
        fun onMiddleClick()
        fun onRightClick()
    }
}
