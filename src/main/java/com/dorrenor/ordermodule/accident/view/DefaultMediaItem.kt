/*
 * A MediaItem holding an optional local path, an optional url and an id. It is written to a Parcel
 * as path, url, id, and CREATOR reads them back in that order.
 */
package com.dorrenor.ordermodule.accident.view

import android.os.Parcel
import android.os.Parcelable

/**
 * A picked media file.
 */
data class DefaultMediaItem(override val path: String? = null, override val url: String? = null, override val id: Long = 0) : MediaItem {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(url)
        dest.writeLong(id)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DefaultMediaItem> {
            // The reads must keep the write order, or path and url would swap.
            override fun createFromParcel(source: Parcel) = DefaultMediaItem(source.readString(), source.readString(), source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<DefaultMediaItem>(size)
        }
    }
}
