package com.megvii.liveness;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Hands a failed answer to the callback's onData: the HTTP status with its body, -1001 for a
 * time-out and -1 for any other failure.
 */
public class ResponseErrorListener implements Response.ErrorListener {
    public final DeltaUploader uploader;
    public final ResultCallback callback;

    public ResponseErrorListener(DeltaUploader uploader, ResultCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback == null) {
            return;
        }
        if (error.networkResponse != null) {
            callback.onData(error.networkResponse.statusCode, error.networkResponse.data);
        } else {
            callback.onData(error instanceof TimeoutError ? -1001 : -1, new byte[0]);
        }
    }
}
