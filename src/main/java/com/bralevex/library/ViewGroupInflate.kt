/*
 * Inflates a layout into this ViewGroup's context without attaching it.
 */
package com.bralevex.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutResId: Int): View {
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
