/*
 * Volley POST whose form fields and headers are the maps given at construction; Volley's default
 * body URL-encodes getParams. The reply bytes are decoded as UTF-8 text with no cache entry and
 * handed to the callback, while network errors go to a ResponseErrorListener built from the
 * uploader and the same callback.
 */
package com.megvii.liveness;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A form POST whose answer is passed on as text.
 */
public class FormPostRequest extends HttpRequest<String> {
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public final ResultCallback callback;

    public FormPostRequest(DeltaUploader uploader, String url, Map<String, String> params, Map<String, String> headers,
                           ResultCallback callback) {
        super(Method.POST, url, new ResponseErrorListener(uploader, callback));
        this.params = params;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void deliverResponse(String response) {
        if (callback != null) {
            callback.onError(response);
        }
    }

    @Override
    public NetworkResult<String> parseNetworkResponse(HttpResponse response) {
        return new NetworkResult<>(new String(response.data, StandardCharsets.UTF_8), null);
    }
}
