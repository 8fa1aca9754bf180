/*
 * Names coordinate systems for map points; only GCJ-02 is defined.
 */
package com.torsavio.module.basecommon.config

/**
 * 坐标系
 */
enum class Coordinate {
    GCJ02
}
