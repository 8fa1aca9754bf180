package com.megvii.liveness;

import com.android.volley.VolleyLog;

public class HttpLog extends VolleyLog {
    public static boolean debugEnabled = VolleyLog.DEBUG;

    public static void verbose(String format, Object... args) {
        v(format, args);
    }
}
