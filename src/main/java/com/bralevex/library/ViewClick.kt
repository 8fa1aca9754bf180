package com.bralevex.library

import android.view.View

fun View.click(action: () -> Unit) {
    setOnClickListener { action() }
}

fun bind(view: View, action: () -> Unit) = view.click(action)
