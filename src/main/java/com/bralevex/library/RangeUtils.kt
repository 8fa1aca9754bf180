package com.bralevex.library

typealias RangeUtils = androidx.core.math.MathUtils
