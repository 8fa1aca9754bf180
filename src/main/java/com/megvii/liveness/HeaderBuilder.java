/*
 * Builds the device description sent with requests (biz token, package name, OS, OS version and
 * model) and a user-agent string from the same build fields. The map is a HashMap, so its key
 * order is unspecified and consumers must not depend on it.
 */
package com.megvii.liveness;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class HeaderBuilder {
    public final Context context;

    public HeaderBuilder(Context context) {
        this.context = context;
    }

    public Map<String, Object> buildParams(String bizToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("biz_token", bizToken);
        params.put("bundle_id", context.getPackageName());
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        return params;
    }

    public String getUserAgent() {
        return "MegLiveStill/5.7.14A (android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
