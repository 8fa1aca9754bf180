package com.megvii.liveness;

import com.android.volley.Response;

/**
 * A parsed response and the listener types of the SDK's requests.
 */
public class NetworkResult<T> {
    public final T result;
    public final HttpCache.Entry cacheEntry;

    public NetworkResult(T result, HttpCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    public interface Listener<T> extends Response.Listener<T> {
    }

    public interface ErrorListener extends Response.ErrorListener {
    }
}
