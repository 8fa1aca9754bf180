/*
 * Writes debug-level Logcat lines only while DebugFlags.isDebugMode is true.
 */
package com.megvii.liveness;

import android.util.Log;

public class Logger2 {
    public static void log(String tag, String msg) {
        if (DebugFlags.isDebugMode) {
            Log.d(tag, msg);
        }
    }
}
