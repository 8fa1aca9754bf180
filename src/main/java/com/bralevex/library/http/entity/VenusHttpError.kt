package com.bralevex.library.http.entity

/**
 * 网络错误：连接失败、超时或 HTTP 状态码不是 2xx（errorCode 为状态码，无响应时为 null）
 */
class VenusHttpError(val errorCode: Int?, val msg: String?)
