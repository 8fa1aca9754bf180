/*
 * Shows a draggable floating overlay that reflects the driver's work status and turns taps into
 * work actions, with all window state held in this singleton's fields. showWithPermission checks
 * overlay permission, then showWindow creates a DriverWorkViewModel with LiveData observers,
 * builds the layout, attaches the touch listener and adds the view at the stored position.
 * Dragging writes layoutParams and calls refreshWindowLayout; on release the window snaps to the
 * nearer side, and a tap goes either to onWindowTapped or to bringAppToFront. onWindowTapped
 * checks location permission and a scheduling alert before onWorkStatusChanged acts on the cached
 * status. removeWindow stores a moved position in SPUtil and clears the fields so the next
 * showWindow builds the window again.
 */
package com.torsavio.module.business.ui.window

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.SchedulingAlertEvent
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.response.driver.FaceNeedVerifyRes
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.business.model.entity.ResultEntity
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.AppVisibilityUtil
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.DriverWorkViewModel
import com.bralevex.library.FaceVerifyViewModel
import com.bralevex.library.LocationHelper
import com.bralevex.library.LocationPermissionHelper
import com.bralevex.library.SystemBarUtils
import com.bralevex.library.baselibrary.entity.UserEntity.WorkStatus
import com.bralevex.library.log.LogUtil
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.storage.SPUtil
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

/**
 * 浮窗管理类，显示浮窗，只显示一次
 */
object SuspendWindowManager {
    /**
     * These two are both non-null only while the overlay is attached; showWindow builds only when
     * both are null, and removeWindow clears both.
     */
    private var windowManager: WindowManager? = null
    private var windowLayout: SuspendWindowLayout? = null
    /**
     * Gap left between a snapped window and the screen side; it is also the default X when no
     * position is stored.
     */
    private val edgeMarginPx = 10f.dpToPx()
    /**
     * The stored position is read once, when the object is first used; the defaults are the edge
     * margin for X and 200 px for Y.
     */
    private var windowX = SPUtil.getInt("WINDOW_X", edgeMarginPx)
    private var windowY = SPUtil.getInt("WINDOW_Y", 200)
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Set by initTouchListener and subtracted from rawY while dragging, because rawY counts from
     * the top of the screen.
     */
    private var statusBarHeight = 0;
    private val screenSize = Point()
    /**
     * Set when a drag passes the touch slop and reset by showWindow; removeWindow writes the
     * position to SPUtil only when this is true.
     */
    private var positionChanged = false
    /**
     * Replaced on each showWindow call and cleared by removeWindow; onWorkStatusChanged posts
     * EventBus actions instead when it is null.
     */
    private var suspendViewModel: DriverWorkViewModel? = null
    /**
     * Taken from the first AppCompatActivity seen in the offline branch, then reused for later
     * taps.
     */
    private var faceVerifyHelper: FaceVerifyViewModel? = null
    fun startService(context: Context) {
        val serviceIntent = Intent(context, WindowSuspendService::class.java)
        context.startService(serviceIntent)
    }

    /**
     * Called by showWithPermission when overlay permission is missing; no window is created in
     * that case.
     */
    interface PermissionCallback {
        fun onPermissionDenied()
    }

    fun showWithPermission(context: Context, api: LxApi, onPermissionListener: PermissionCallback) {
        val hasOverlayPermission = AppVisibilityUtil.isOverlayAllowed(context)
        if (hasOverlayPermission) {
            showWindow(context, api)
        } else {
            onPermissionListener.onPermissionDenied()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initTouchListener(context: Context) {
        val viewConfiguration = ViewConfiguration.get(context)
        // Distance in pixels a finger must move before the gesture counts as a drag instead of a
        // tap.
        val touchSlop = viewConfiguration.scaledTouchSlop
        statusBarHeight = SystemBarUtils.getStatusBarHeight(context)
        windowLayout?.setOnTouchListener(object : View.OnTouchListener {
            // downX/downY are the finger's offset inside the view, so the window keeps the same
            // grab point while moving; the raw values are screen coordinates used only for the
            // slop test.
            private var downX = 0
            private var downY = 0
            private var isClick = false
            private var downRawX = 0
            private var downRawY = 0
            private var targetX = edgeMarginPx

            // The duration is half the distance in milliseconds: moving from x=500 to x=30 takes
            // 235 ms. Each animation frame writes x and pushes it to the window manager.
            private fun animateToEdge() {
                val startX = layoutParams!!.x
                // 在当前位置增加计算属性动画
                val animator = ValueAnimator.ofInt(startX, targetX).setDuration((abs(layoutParams!!.x - targetX) / 2).toLong())
                animator.addUpdateListener { animation -> //值改变时回调
                    layoutParams?.x = animation.animatedValue as Int
                    refreshWindowLayout()
                }
                animator.start()
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x.toInt()
                        downY = event.y.toInt()
                        downRawX = event.rawX.toInt()
                        downRawY = event.rawY.toInt()
                        isClick = true
                        // Returning true on down is what makes the view receive the later move and
                        // up events.
                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Once the slop is exceeded, isClick stays false for the rest of the
                        // gesture. The window still follows the finger within the slop.
                        if (abs(downRawX - event.rawX) >= touchSlop || abs(downRawY - event.rawY) >= touchSlop) {
                            isClick = false
                            positionChanged = true
                        }
                        // Example: rawX 400 with downX 20 gives x 380; rawY 600, downY 30 and a 72
                        // px status bar give y 498.
                        layoutParams?.x = (event.rawX - downX).toInt()
                        layoutParams?.y = (event.rawY - downY - statusBarHeight).toInt()
                        refreshWindowLayout()
                        return true
                    }

                    MotionEvent.ACTION_UP -> {
                        val windowLayout = windowLayout
                        val windowManager = windowManager

                        windowLayout?.let {
                            if (windowManager != null) {
                                // Snap side is chosen from the window's centre: with a 1080 px
                                // display, a 200 px wide view at x=600 has centre 700, which is at
                                // least 540, so targetX becomes 1080 - 200 - margin.
                                val windowCenterX = layoutParams!!.x + windowLayout.measuredWidth / 2
                                val screenCenterX = windowManager.defaultDisplay.width / 2
                                targetX = if (windowCenterX >= screenCenterX) {
                                    windowManager.defaultDisplay.width - windowLayout.measuredWidth - edgeMarginPx
                                } else {
                                    edgeMarginPx
                                }
                                animateToEdge()
                            }
                        }
                        if (isClick) {
                            // event.y is relative to the view. Touches below the top 36 dp go to
                            // onWindowTapped; touches in the top strip only bring the app to the
                            // front.
                            if (event.y > 36f.dpToPx()) {
                                windowLayout?.isEnabled = false
                                // The view is disabled for 600 ms so repeated taps do not start
                                // the action again; re-enabling goes through the singleton field,
                                // so it reaches whichever layout is current at that point.
                                windowLayout?.postDelayed({ SuspendWindowManager.windowLayout?.isEnabled = true }, 600)
                                onWindowTapped(context = context)
                            } else {
                                bringAppToFront(context)
                            }
                        }
                        // A tap returns false and a drag returns true.
                        return !isClick
                    }

                    else -> {
                        // Other actions, such as cancel, are not consumed and do not trigger the
                        // edge snap.
                        return false
                    }
                }
            }
        })
    }

    /**
     * Moves the first task from ActivityManager.appTasks to the front and logs any exception; when
     * the list is empty, the overlay is removed instead.
     */
    fun bringAppToFront(context: Context) {
        //通过手机上的正在运行的AppTask列表，移动Task显示APP界面。
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks = activityManager.appTasks
        if (appTasks.isNotEmpty()) {
            try {
                appTasks.getOrNull(0)?.moveToFront()
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        } else {
            removeWindow()
        }
    }

    private fun showWindow(context: Context, api: LxApi) {
        // Runs on every call, even when the window already exists, and replaces suspendViewModel
        // and its observers.
        observeViewModel(context, api)
        if (windowManager == null && windowLayout == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowLayout = SuspendWindowLayout(context = context)
            // Called after windowLayout is assigned, because refreshStatus writes to it and does
            // nothing while it is null.
            refreshStatus()
            windowManager?.defaultDisplay?.let {
                it.getSize(screenSize)
            }
            // Must follow the layout's creation, because the listener is attached through a
            // null-safe call on windowLayout.
            initTouchListener(context)
            layoutParams = WindowManager.LayoutParams().apply {
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY//这里固定为8.0之上的用法 TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                format = PixelFormat.RGBA_8888
                // Top-left gravity makes x and y offsets from the screen's top-left corner, which
                // matches the drag and snap arithmetic.
                gravity = Gravity.TOP or Gravity.LEFT
                // 防止点击浮窗以外区域穿透浮窗
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                x = windowX
                y = windowY
            }
            try {
                windowManager?.addView(windowLayout, layoutParams)
            } catch (e: Exception) {
                LogUtil.e(e)
                // Not shown: cleared so the next showWindow tries again.
                windowManager = null
                windowLayout = null
            }
            // A freshly shown window counts as unmoved, so closing it without a drag leaves the
            // stored position untouched.
            positionChanged = false
        }
    }

    fun removeWindow() {
        try {
            if (windowManager != null && windowLayout != null) {
                windowLayout?.let {
                    if (positionChanged) {
                        // The position is read from the view's own layout params, which are the
                        // window params after addView or updateViewLayout.
                        windowX = (it.layoutParams as WindowManager.LayoutParams).x
                        windowY = (it.layoutParams as WindowManager.LayoutParams).y
                        SPUtil.putInt("WINDOW_X", windowX)
                        SPUtil.putInt("WINDOW_Y", windowY)
                    }
                    windowManager?.removeViewImmediate(windowLayout)
                }
                // Clearing these lets showWindow build again. With suspendViewModel null,
                // onWorkStatusChanged falls back to EventBus actions.
                windowManager = null
                windowLayout = null
                suspendViewModel = null
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * 窗口位置变化后，重新加载窗口
     */
    private fun refreshWindowLayout() {
        // Each drag or animation frame pushes the current x and y to the attached view through
        // this call.
        if (layoutParams != null && windowManager != null) {
            windowManager?.updateViewLayout(windowLayout, layoutParams)
        }
    }

    /**
     * The context is cast to LifecycleOwner for every observer, so a context that is not one
     * throws ClassCastException here.
     */
    private fun observeViewModel(context: Context, api: LxApi) {
        suspendViewModel = DriverWorkViewModel(api = api).apply {
            // Any non-null order brings the app task to the front.
            orderData?.observe(context as LifecycleOwner, Observer { orderEntity: OrderEntity? ->
                if (orderEntity != null) {
                    bringAppToFront(context)
                }
            })
            ttsEnabledData?.observe(context as LifecycleOwner, Observer { _: Boolean? -> refreshStatus() })
            // Every result brings the app forward; a toast is shown only when the result carries a
            // message.
            resultData?.observe(context as LifecycleOwner, Observer { resultEntity: ResultEntity? ->
                bringAppToFront(context)
                resultEntity?.msg?.let {
                    ToastUtil.show(it, 3)
                }
            })
            actionData?.observe(context as LifecycleOwner, Observer { _: Any? -> refreshStatus() })
            messageData?.observe(context as LifecycleOwner, Observer { msg: String ->
                bringAppToFront(context)
                ToastUtil.show(msg, 3)
            })
        }
    }

    fun stopSuspendService(context: Context) {
        val serviceIntent = Intent(context, WindowSuspendService::class.java)
        context.stopService(serviceIntent)
    }

    /**
     * Copies the cached work state into the layout; it does nothing while no layout exists.
     */
    fun refreshStatus() {
        windowLayout?.status = DriverSessionCache.getInstance().getWorkStatus().state
    }

    /**
     * Picks an action from the state captured at tap time; states other than the three handled
     * ones do nothing.
     */
    private fun onWorkStatusChanged(workStatus: WorkStatus, context: Context) {
        when (workStatus.state) {
            WorkStatus.OFFLINE.state -> {
                val currentActivity = ActivityLifecycleManager.currentActivity()
                // The offline path runs only when the current activity is an AppCompatActivity,
                // because the face-verify view model is taken from it.
                if (currentActivity != null && currentActivity is AppCompatActivity) {
                    if (faceVerifyHelper == null) {
                        faceVerifyHelper = currentActivity.getViewModel(FaceVerifyViewModel::class.java)
                    }
                    faceVerifyHelper?.observeFaceVerify { res: FaceNeedVerifyRes ->
                        if (res.inPenalty) {
                            ToastUtil.show(res.msg, 3)
                        } else if (res.needVerify) {
                            bringAppToFront(context)
                            val intent = Intent(currentActivity, FaceVerifyAct::class.java)
                            intent.putExtra("useTts", true)
                            intent.putExtra("faceAuthorized", res.faceAuthorized)
                            currentActivity.startActivity(intent)
                        } else {
                            LocationHelper.getInstance().start()
                            val viewModel = suspendViewModel
                            if (viewModel != null) {
                                viewModel.startWork(context, true, post = false, useTts = true)
                            } else {
                                EventBus.getDefault().post(MainAction(MainAction.Action.ACTION_START))
                            }
                        }
                    }
                }

            }

            WorkStatus.ONLINE.state -> {
                val viewModel = suspendViewModel
                if (viewModel != null) {
                    // Online fetches current orders through the view model, or posts ACTION_STOP
                    // when there is none.
                    viewModel.fetchCurrentOrders(context = context)
                } else {
                    EventBus.getDefault().post(MainAction(MainAction.Action.ACTION_STOP))
                }
            }

            WorkStatus.ON_SERVICE.state -> {
                bringAppToFront(context)
            }
        }
    }

    /**
     * 窗口点击监听器
     */
    fun onWindowTapped(context: Context) {
        // Status is read before any permission prompt, so the callback acts on the status as it
        // was at tap time.
        val workStatus = DriverSessionCache.getInstance().getWorkStatus()
        val permissionManager = PermissionManager.getInstance()
        //是否有权限
        val hasPermission = permissionManager.hasPermission(context, *LocationPermissionHelper.permissions)
        if (!hasPermission) {
            // 如果没有权限，请求权限
            bringAppToFront(context)
            val activity = ActivityLifecycleManager.currentActivity()
            if (activity != null) {
                // After the permission request, the callback proceeds with the same status; with
                // no current activity, the status step runs at once without asking.
                LocationPermissionHelper.requestLocationPermission(activity, false) { onWorkStatusChanged(workStatus, context) }
            } else {
                onWorkStatusChanged(workStatus, context)
            }
        } else {
            //有权限执行后续业务
            val alertState = DriverSessionCache.getInstance().scheduling?.alertState
            // When alertState is 1 and the per-user flag is true or unset, the scheduling alert
            // event replaces the status action.
            if (alertState != null && alertState == 1
                && SPUtil.getBoolean("mixed_scheduling_local${DriverSessionCache.getInstance().getUser().uid}", true)
            ) {
                bringAppToFront(context)
                EventBus.getDefault().post(SchedulingAlertEvent())
            } else {
                onWorkStatusChanged(workStatus, context)
            }
        }
    }
}
