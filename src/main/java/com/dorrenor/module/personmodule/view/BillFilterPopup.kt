/*
 * Drops a filter panel below an anchor view that lists income and expenditure transaction types
 * from a BillConfig in two three-column grids. The user can toggle types in either grid and
 * confirm or reset the choice. The constructor inflates the layout, looks up the views and then
 * wires the adapters and click handlers. Each adapter is given a SparseArray of selections.
 * Closing takes two steps: dismiss() starts a slide-up animation, and dismissWindow() closes the
 * real window when that animation ends.
 */
package com.dorrenor.module.personmodule.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.dorrenor.module.personmodule.R
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bralevex.library.BillConfigTypeAdapter
import com.bralevex.library.click

/**
 * The selection arrays may be null; setup() replaces a null one with an empty SparseArray. When
 * type is 1 the expenditure section is hidden, when it is 2 the income section is hidden, and any
 * other value shows both.
 */
class BillFilterPopup(
    private val context: Context,
    private val billConfig: BillConfig,
    private var incomeSelected: SparseArray<Int>?,
    private var expendSelected: SparseArray<Int>?,
    private var type: Int
) :
    PopupWindow(context) {
    private var rootLayout: FrameLayout? = null
    private var outlayLayout: LinearLayout? = null
    private var outlayRecycler: RecyclerView? = null
    private var incomeLayout: LinearLayout? = null
    private var incomeRecycler: RecyclerView? = null
    private var confirmButton: Button? = null
    private var resetButton: TextView? = null
    interface FilterCallback{
        fun onConfirm(income: SparseArray<Int>?,expend:SparseArray<Int>?)
    }
    private var backgroundView: View? = null
    private var incomeAdapter: BillConfigTypeAdapter? = null
    private var expendAdapter: BillConfigTypeAdapter? = null
    /**
     * If no callback is set, confirming only closes the popup.
     */
    var callback: FilterCallback? = null

    private var contentLayout:LinearLayout ? = null

    /**
     * initViews() must run before setup(), because setup() works only through the looked-up view
     * fields. While those fields are null, every ?. call on them is silently skipped.
     */
    init {
        val baseContentView = LayoutInflater.from(context).inflate(R.layout.dialog_bill_filter, null, false)
        setContentView(baseContentView)
        initViews()
        setup()
    }

    /**
     * Posting defers the animation until after layout, when view.height is measured. Run earlier,
     * the height would be 0 and the slide would cover no distance.
     */
    private fun animateView(animateIn: Boolean, view: View?) {
        if (view != null) {
            view.post(ShowAnimRunnable(view, animateIn))
        }
    }

    // Slides the view in from above its own height, or back up out of sight; dismisses the window after sliding out.
    private inner class ShowAnimRunnable(private val view: View, private val animateIn: Boolean) : Runnable {
        private inner class AnimUpdateListener : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                view.y = value
                // The background fades out with the slide's progress, and is opaque while sliding in.
                backgroundView?.alpha = if (animateIn) 1f else 1 - animation.animatedFraction
            }
        }

        private inner class AnimEndListener : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Only the slide-out closes the window; the slide-in just leaves the panel in
                // place.
                if (!animateIn) {
                    dismissWindow()
                }
            }
        }

        override fun run() {
            val height = view.height
            // Worked example: with a 400 px tall panel, sliding in moves y from -400 to 0, and
            // sliding out moves it from 0 to -400, each over 300 ms.
            val positionY = if (animateIn) 0f else -height.toFloat();
            val values = floatArrayOf(if (animateIn) -height.toFloat() else 0f, positionY)
            val animator = ValueAnimator.ofFloat(*values)
            animator.duration = 300
            animator.repeatCount = 0
            animator.addUpdateListener(AnimUpdateListener())
            animator.addListener(AnimEndListener())
            animator.start()
        }
    }

    private fun initViews() {
        rootLayout = contentView.findViewById(R.id.fl_root)
        contentLayout = contentView.findViewById<LinearLayout>(R.id.ll_content)
        outlayLayout = contentView.findViewById(R.id.ll_outlay)
        incomeLayout = contentView.findViewById(R.id.ll_income)
        incomeRecycler = contentView.findViewById(R.id.rv_income_filter)
        outlayRecycler = contentView.findViewById(R.id.rv_outlay_filter)
        confirmButton = contentView.findViewById(R.id.btn_confirm)
        resetButton = contentView.findViewById(R.id.btn_reset)
        backgroundView = contentView.findViewById(R.id.iv_background)
    }

    // Plays the slide-out animation; the window itself is closed by dismissWindow() when it ends.
    override fun dismiss() {
        animateView(false, contentLayout)
    }

    /**
     * Calls PopupWindow.dismiss() directly, skipping the animated override, so the window closes
     * at once.
     */
    fun dismissWindow() {
        super.dismiss()
    }

    /**
     * Acts as a toggle: calling it while the popup is showing starts the slide-out instead.
     */
    fun show(anchor: View) {
        if (!isShowing) {
            // Shown below the anchor with zero x and y offsets and no extra gravity.
            PopupWindowCompat.showAsDropDown(this, anchor, 0, 0, 0)
            animateView(true, contentLayout)
        } else dismiss()
    }

    class ItemSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.left = 13f.dpToPx()
            outRect.bottom = 14f.dpToPx()
            // Items in the first grid column (positions 0, 3, 6, ...) get no left gap. For
            // example, position 4 gets a 13 dp left gap and position 3 gets none; every item gets
            // a 14 dp bottom gap.
            if (parent.getChildLayoutPosition(view) % 3 == 0) outRect.left = 0
        }
    }

    fun setup() {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // With outside touch and focus enabled, the window can close on an outside tap or the back
        // key. Framework close requests go through the overridden, animated dismiss().
        isOutsideTouchable = true
        isFocusable = true
        animationStyle = R.style.window_animate_style
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Replacing null arrays here means each adapter always receives a non-null selection
        // array.
        if(incomeSelected==null){
            incomeSelected = SparseArray()
        }
        if(expendSelected ==null ){
            expendSelected = SparseArray()
        }
        when (type) {
            1 -> outlayLayout?.visibility = View.GONE
            2 -> incomeLayout?.visibility = View.GONE
        }
        // Each grid needs its own GridLayoutManager, because a LayoutManager can be attached to
        // only one RecyclerView.
        val incomeItemManager: RecyclerView.LayoutManager = GridLayoutManager(context, 3)
        incomeRecycler?.layoutManager = incomeItemManager
        val itemManager: RecyclerView.LayoutManager = GridLayoutManager(context, 3)
        incomeRecycler?.addItemDecoration(ItemSpaceDecoration())
        outlayRecycler?.layoutManager = itemManager
        outlayRecycler?.addItemDecoration(ItemSpaceDecoration())
        incomeAdapter = BillConfigTypeAdapter()
        expendAdapter = BillConfigTypeAdapter()
        incomeAdapter?.setSelectedArray(incomeSelected)
        expendAdapter?.setSelectedArray(expendSelected)
        incomeRecycler?.adapter = incomeAdapter
        outlayRecycler?.adapter = expendAdapter
        incomeAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast requires every list item to be a BillConfig.ConfigType; any other type
                // throws a ClassCastException.
                incomeAdapter?.selectItem(position,adapter.getItem(position) as BillConfig.ConfigType)
            }
        })

        expendAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                expendAdapter?.selectItem(position,adapter.getItem(position) as BillConfig.ConfigType)
            }
        })
        val data = billConfig.transactionsType
        // When transactionsType is null, both grids stay empty.
        if (data != null) {
            incomeAdapter?.setNewInstance(data.income)
            expendAdapter?.setNewInstance(data.expend)
        }
        // A click on the root layout closes the popup with the slide-out animation.
        rootLayout?.click {
            dismiss()
        }
        confirmButton?.click {
            // Hands the current selections of both adapters to the callback before closing.
            callback?.onConfirm(incomeAdapter?.getSelectedArray(),expendAdapter?.getSelectedArray())
            dismiss()
        }
        // Reset only clears the selections in both adapters and leaves the popup open. The
        // callback is not told, so a cleared filter is reported only after a later confirm.
        resetButton?.click {
            incomeAdapter?.resetSelection()
            expendAdapter?.resetSelection()
        }
    }

}
