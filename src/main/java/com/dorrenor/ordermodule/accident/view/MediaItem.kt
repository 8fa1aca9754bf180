package com.dorrenor.ordermodule.accident.view

import android.os.Parcelable

/**
 * One media item of the picker: a local file (path) or an uploaded one (url); id -1 is the "add" cell.
 */
interface MediaItem : Parcelable {
    val id: Long
    val url: String?
    val path: String?
}
