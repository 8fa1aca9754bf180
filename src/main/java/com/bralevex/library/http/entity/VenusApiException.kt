package com.bralevex.library.http.entity

/**
 * 业务错误：服务端返回了非成功的 code
 */
class VenusApiException(val code: Int, val msg: String?) : Exception(msg)
