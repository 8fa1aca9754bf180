/*
 * Four layouts: portrait, landscape, long portrait and distance.
 */
package com.megvii.liveness;

public enum ScreenMode {
    PORTRAIT, LANDSCAPE, LONG_PORTRAIT, DISTANCE
}
