/*
 * Static helpers around a detection: model bytes and licence data sit in static fields shared by
 * every caller, while the other methods check flash sequences, read the licence's expiry, build
 * small values and set status-bar looks. modelData holds nothing until a loadModel call succeeds.
 */
package com.megvii.liveness;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The SDK's model, licence and window helpers.
 */
public class ActivityHelper {
    public static LicenseData licenseData;
    public static byte[] modelData;

    /** Media resources of a detection: the caller's folder, or the app's own. */
    public static class Resources {
        public final String mediaResourcePath;

        public Resources(String mediaResourcePath) {
            this.mediaResourcePath = mediaResourcePath;
        }
    }

    /** A flash sequence holds distinct colour indexes 0 to 3. */
    public static boolean isValidSequence(int[] sequence) {
        Set<Integer> seen = new HashSet<>();
        // E.g. {2, 0, 1} passes, {1, 1} fails at the second 1 and {4} fails at once; an empty
        // array passes.
        for (int value : sequence) {
            if (value < 0 || value > 3 || !seen.add(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean loadModel(Context context, String modelPath, byte[] modelBytes) {
        byte[] data = modelBytes;
        // A path wins over the bytes passed in.
        if (modelPath != null) {
            File file = new File(modelPath);
            // A missing file has length 0 and then fails to open, returning false.
            data = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                // A single read must fill the whole array, or loading fails.
                if (in.read(data) != data.length) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        }
        if (data == null || data.length == 0) {
            return false;
        }
        // Set only on success, so a failed load keeps the earlier model.
        modelData = data;
        return true;
    }

    /** Milliseconds left on the installed licence, as stored after the native check. */
    public static long getLicenseRemainTime(Context context) {
        // With nothing stored the default 0 is used, giving a result far below zero; it also goes
        // negative once the expiry passes.
        long expireTime = (Long) CommonUtils.getPreference(context, "megvii_liveness_expiretime", 0L);
        return expireTime - System.currentTimeMillis();
    }

    public static String generateKey() {
        // 32 hex characters.
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    public static LicenseData parseLicenseData(JSONObject json, JSONObject deviceRiskConfig) {
        LicenseData data = new LicenseData();
        data.data = json;
        data.deviceRiskConfig = deviceRiskConfig;
        return data;
    }

    public static LicenseData processLicenseData(Context context, LicenseData data) {
        return data;
    }

    public static Resources createResources(Context context, String mediaResourcePath) {
        return new Resources(mediaResourcePath);
    }

    public static void setup(Activity activity) {
        // Replaces all system UI flags with this one.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void applyDarkStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.BLACK);
        // Zero clears the light-status-bar flag, so icons draw light on black.
        window.getDecorView().setSystemUiVisibility(0);
    }

    public static void applyLightStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        // Sets only this flag, so it drops the stable-layout flag set by setup.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The colour at full, half and no opacity, for the progress ring's gradient. */
    public static int[] createColorArray(int color) {
        // E.g. 0xFF1E6FD9 gives 0xFF1E6FD9, 0x801E6FD9 and 0x001E6FD9.
        return new int[]{color, (color & 0x00ffffff) | 0x80000000, color & 0x00ffffff};
    }

    public static Bitmap createBackgroundBitmap(int color) {
        // A 1×1 bitmap filled with the colour.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
