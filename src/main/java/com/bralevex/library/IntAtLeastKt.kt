package com.bralevex.library

fun Int.atLeast(min: Int): Int = coerceAtLeast(min)
