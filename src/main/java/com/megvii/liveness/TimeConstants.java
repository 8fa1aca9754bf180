/*
 * Holds a default value of 0 and a private formatter whose pattern gives date, underscore, then
 * time down to milliseconds.
 */
package com.megvii.liveness;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeConstants {
    public static final int DEFAULT_VALUE = 0;
    private static Date currDt = new Date();
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
}
