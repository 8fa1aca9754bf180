/*
 * Converts dp sizes to pixels for the current display and keeps the screen's pixel size in static
 * fields, which read 0 until adaptScreen has run once.
 */
package com.megvii.liveness;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    public static int screenWidth;
    public static int screenHeight;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dipIntToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static void adaptScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
