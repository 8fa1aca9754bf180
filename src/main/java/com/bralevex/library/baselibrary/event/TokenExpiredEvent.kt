package com.bralevex.library.baselibrary.event

/**
 * 登录失效：token 过期（推送 -105 或接口返回），或认证状态不可用
 */
class TokenExpiredEvent(val tokenExpired: Boolean, val msg: String? = null)
