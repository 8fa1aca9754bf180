package com.megvii.liveness;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hands a JSON answer to the callback's onError, which carries the success body in this SDK.
 */
public class ResponseSuccessListener implements Response.Listener<JSONObject> {
    public final DeltaUploader uploader;
    public final ResultCallback callback;

    public ResponseSuccessListener(DeltaUploader uploader, ResultCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (callback != null) {
            callback.onError(response.toString());
        }
    }
}
