/*
 * Picks the Camera2 helper from API level 21 and the Camera1 helper below it, and holds mutable
 * default rotation and preview sizes.
 */
package com.megvii.liveness;

import android.os.Build;

public class DeviceConfig {
    public static CameraHelper createCameraHelper() {
        if (Build.VERSION.SDK_INT >= 21) {
            return new Camera2Helper();
        } else {
            return new Camera1Helper();
        }
    }

    public static int ROTATION_DEGREES = 90;
    public static int PREVIEW_WIDTH = 720;
    public static int PREVIEW_HEIGHT = 1280;
    public static int SMALL_PREVIEW_WIDTH = 640;
    public static int SMALL_PREVIEW_HEIGHT = 480;
}
