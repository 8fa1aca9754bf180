package com.megvii.liveness;

import com.android.volley.Cache;

/**
 * A parsed response and its cache entry.
 */
public class NetworkResult<T> {
    public final T result;
    public final Cache.Entry cacheEntry;

    public NetworkResult(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }
}
