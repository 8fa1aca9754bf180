package com.torsavio.module.business.model.entity

import com.squareup.moshi.JsonClass

/**
 * 推送 -999：热修复
 */
@JsonClass(generateAdapter = true)
data class HotFixEntity(val version: String? = null, val url: String? = null)
