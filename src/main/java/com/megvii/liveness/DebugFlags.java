/*
 * Global switches; isPreviewMirror changes CoordinateManager's tip and prompt layout.
 */
package com.megvii.liveness;

public class DebugFlags {
    public static boolean isDebugMode = false;
    public static boolean isPreviewMirror = false;
}
