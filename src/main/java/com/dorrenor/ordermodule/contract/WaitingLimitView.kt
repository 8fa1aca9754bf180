/*
 * BaseMapFragment implements this by passing both limits straight to its onRouteSummary.
 */
package com.dorrenor.ordermodule.contract

/**
 * 接驾等待的无责取消限制：页面持有最大等待距离与时长，等待超限时交给 BusinessLogical 判断
 */
interface WaitingLimitView {
    fun setWaitingLimit(maxDistance: Int, maxTime: Int)

    interface BusinessLogical {
        /** 等待超限，返回是否已处理 */
        fun checkWaitingLimit(maxDistance: Int, maxTime: Int): Boolean
    }
}
