package com.bralevex.library

import com.bralevex.library.baselibrary.base.BaseApplication
import com.torsavio.module.basecommon.R

/**
 * 订单流鉴权规则：司机须已登录，且已有定位
 */
class TravelInterceptor {

    /** 通过时为 null，否则为不通过的原因 */
    fun intercept(): String? {
        val session = DriverSessionCache.getInstance()
        val context = BaseApplication.getAppContext()
        return when {
            !session.isLogin() -> context.getString(R.string.str_interceptor_not_login)
            session.location == null -> context.getString(R.string.str_interceptor_no_location)
            else -> null
        }
    }
}
