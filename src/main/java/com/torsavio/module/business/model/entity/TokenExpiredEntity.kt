package com.torsavio.module.business.model.entity

import com.squareup.moshi.JsonClass

/**
 * 推送 -105：该 token 已失效
 */
@JsonClass(generateAdapter = true)
data class TokenExpiredEntity(val token: String? = null, val msg: String? = null)
