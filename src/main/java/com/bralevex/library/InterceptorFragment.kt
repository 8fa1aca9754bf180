package com.bralevex.library

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.dorrenor.ordermodule.InterceptorCallback

/**
 * 订单流鉴权：start 后执行拦截器的检查，不通过时按 InterceptorData 的间隔重试；通过时回调 onPass，
 * 重试次数用尽仍不通过时以最后的原因回调 onError。无需加入 FragmentManager 即可工作
 */
class InterceptorFragment(
    private val data: InterceptorData,
    private val callback: InterceptorCallback
) : Fragment() {

    class InterceptorData(val retryCount: Int, val delayMs: Long)

    private val handler = Handler(Looper.getMainLooper())
    private var interceptor: TravelInterceptor? = null

    fun setInterceptor(interceptor: TravelInterceptor) {
        this.interceptor = interceptor
    }

    fun start() {
        handler.removeCallbacksAndMessages(null)
        check(0)
    }

    private fun check(retried: Int) {
        val reason = interceptor?.intercept()
        when {
            reason == null -> callback.onPass()
            retried >= data.retryCount -> callback.onError(reason)
            else -> handler.postDelayed({ check(retried + 1) }, data.delayMs)
        }
    }
}
