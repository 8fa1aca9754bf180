package com.megvii.liveness;

import java.util.Date;

import org.apache.http.client.utils.DateUtils;

public class HttpDateParser {
    public static Date parseDate(String date) {
        return DateUtils.parseDate(date);
    }
}
