/*
 * Groups photo URLs under titled entries, with every level nullable.
 */
package com.torsavio.module.basecommon.response.driver

/**
 * 司机的证件照片，按证件分组
 */
data class DriversPhoto(val photos: List<Photo>? = null) {

    /** 一种证件及其照片 */
    data class Photo(val title: String? = null, val items: List<Item>? = null)

    data class Item(val url: String? = null)
}
