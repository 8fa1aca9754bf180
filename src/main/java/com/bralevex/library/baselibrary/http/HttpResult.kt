package com.bralevex.library.baselibrary.http

/**
 * 接口返回的外层结构：code 为 [SUCCESS] 时 data 有效，其他 code 为业务错误，msg 为提示
 */
class HttpResult<T>(val code: Int?, val msg: String?, var data: T?) {

    val isSuccess: Boolean
        get() = code == SUCCESS

    companion object {
        const val SUCCESS = 200
        /** 登录已失效（token 过期或被顶替） */
        const val TOKEN_EXPIRED = 401
    }
}
