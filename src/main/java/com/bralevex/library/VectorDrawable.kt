package com.bralevex.library

typealias VectorDrawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
