/*
 * Adapts Volley's Request to a typed parse step: Volley calls the protected parseNetworkResponse,
 * which wraps the response in HttpResponse, calls the subclass's public overload and returns that
 * result and cache entry as a success. A retry policy set on the public field replaces Volley's
 * default, and requests are ordered by their sequence number alone.
 */
package com.megvii.liveness;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

/**
 * A request of the SDK's queue, on Volley's Request; RequestQueueManager fills the public fields.
 */
public abstract class HttpRequest<T> extends Request<T> {
    public DefaultRetryPolicy retryPolicy;
    public HttpRequestQueue requestQueue;
    public int sequence;
    public boolean shouldCache = false;
    public String cacheKey;
    public Response.ErrorListener errorListener;

    public HttpRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.errorListener = errorListener;
        this.cacheKey = url;
    }

    public void release() {
        cancel();
    }

    public abstract NetworkResult<T> parseNetworkResponse(HttpResponse response);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        NetworkResult<T> result = parseNetworkResponse(new HttpResponse(response));
        return Response.success(result.result, result.cacheEntry);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy != null ? retryPolicy : super.getRetryPolicy();
    }

    @Override
    public int compareTo(Request<T> other) {
        // Ascending sequence, so a request with 3 is taken before one with 7; every request
        // compared here must be an HttpRequest, or the cast throws ClassCastException.
        return sequence - ((HttpRequest<T>) other).sequence;
    }
}
