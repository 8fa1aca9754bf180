/*
 * One shared instance: upload builds the form and headers, and post hands the request to the
 * shared queue.
 */
package com.megvii.liveness;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;

/**
 * Sends the SDK's form requests (licence, grant access, deltas) through the request queue.
 */
public class DeltaUploader {
    private static final DeltaUploader INSTANCE = new DeltaUploader();

    public static DeltaUploader getInstance() {
        return INSTANCE;
    }

    public void post(Context context, String url, int timeoutMs, HashMap<String, String> params,
                     HashMap<String, String> headers, ResultCallback callback) {
        RequestQueueManager manager = RequestQueueManager.getInstance(context);
        // The timeout is stored on the shared manager, so it is set just before this request is
        // added.
        manager.timeoutMs = timeoutMs;
        manager.addRequest(new FormPostRequest(this, url, params, headers, callback));
    }

    public void upload(Context context, String host, String bizToken, int type, byte[] delta, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // A null token or delta becomes an empty string rather than failing.
        params.put("biz_token", bizToken == null ? "" : bizToken);
        params.put("type", String.valueOf(type));
        // NO_WRAP keeps the Base64 on one line.
        params.put("delta", delta == null ? "" : Base64.encodeToString(delta, Base64.NO_WRAP));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", new HeaderBuilder(context).getUserAgent());
        // The path is appended to host as is, with a 10-second timeout.
        post(context, host + "/faceid/v5/sdk/internal/upload_delta", 10000, params, headers, callback);
    }
}
