/*
 * Subclasses Volley's RequestQueue while keeping its own references to the cache and network it is
 * built with, its own priority queues for the cache and network stages, and one
 * NetworkDispatchThread slot per pool thread. Responses are posted through an ExecutorDelivery on
 * a main-looper Handler, so listener callbacks run on the UI thread. The priority queues order
 * requests by compareTo, which for HttpRequest means by sequence number.
 */
package com.megvii.liveness;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Volley's queue with the state RequestQueueManager drives itself: it starts the dispatchers on
 * these queues and adds requests to them.
 */
public class HttpRequestQueue extends RequestQueue {
    public final Set<Request<?>> currentRequests = new HashSet<>();
    public final AtomicInteger sequenceGenerator = new AtomicInteger();
    public final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<>();
    public final PriorityBlockingQueue<Request<?>> cacheQueue = new PriorityBlockingQueue<>();
    public final Map<String, Queue<Request<?>>> waitingRequests = new HashMap<>();
    public CacheDispatchThread cacheDispatcher;
    public final NetworkDispatchThread[] networkDispatchers;
    public final DiskBasedCache cache;
    public final BasicNetwork network;
    public final ResponseDelivery delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));

    public HttpRequestQueue(DiskBasedCache cache, BasicNetwork network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
        this.cache = cache;
        this.network = network;
        // The array starts with every slot null and has threadPoolSize entries, so a size of 0
        // gives no network dispatchers.
        this.networkDispatchers = new NetworkDispatchThread[threadPoolSize];
    }
}
