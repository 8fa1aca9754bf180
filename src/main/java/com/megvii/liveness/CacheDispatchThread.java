/*
 * A Volley cache dispatcher built from the same queues, cache and delivery as its base, with a
 * public quit flag added.
 */
package com.megvii.liveness;

import com.android.volley.Cache;
import com.android.volley.CacheDispatcher;
import com.android.volley.Request;
import com.android.volley.ResponseDelivery;

import java.util.concurrent.BlockingQueue;

public class CacheDispatchThread extends CacheDispatcher {
    public boolean quit;

    public CacheDispatchThread(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue,
                               Cache cache, ResponseDelivery delivery) {
        super(cacheQueue, networkQueue, cache, delivery);
    }
}
