/*
 * Wraps a nullable list of ads whose fields are all optional.
 */
package com.torsavio.module.basecommon.response.driver

/**
 * 广告位（position 3 首页 banner，2 弹窗）
 */
data class AdsResponse(val adList: List<Ad>? = null) {
    data class Ad(val id: Long? = null, val imageUrl: String? = null, val linkUrl: String? = null, val title: String? = null)
}
