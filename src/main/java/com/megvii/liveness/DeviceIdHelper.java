/*
 * Returns the device's Settings.Secure ANDROID_ID, or an empty string when the platform returns
 * null.
 */
package com.megvii.liveness;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper {
    public static String getDidV2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
