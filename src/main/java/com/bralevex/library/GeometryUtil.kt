package com.bralevex.library

import kotlin.math.hypot

class GeometryUtil private constructor() {

    // Euclidean distance between two points.
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

    companion object {
        val instance = GeometryUtil()
    }
}
