/*
 * Keeps one process-wide HttpRequestQueue built from Volley parts and feeds requests into it.
 * getInstance creates the singleton from the application context. The queue is built lazily and
 * starts one cache thread and four network threads. addRequest sets each request's retry policy
 * from timeoutMs and registers it. A request that should not be cached goes straight to the
 * network queue; a cacheable one goes through the cache queue, with duplicates held back by cache
 * key.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class RequestQueueManager {
    public HttpRequestQueue requestQueue;
    /**
     * Holds the application context rather than the one passed in. It is static, so
     * getRequestQueue can rebuild the queue from it.
     */
    public static Context appContext;
    public static RequestQueueManager instance;
    /**
     * Starts at 0 and is read on every addRequest call, so it must be set before requests are
     * added for the value to apply.
     */
    public int timeoutMs;

    public RequestQueueManager(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueManager(context);
        return instance;
    }

    public <T> boolean addRequest(HttpRequest<T> request) {
        if (getRequestQueue() == null){
            return false;
        }
        // Zero retries and a backoff multiplier of 1, so each request gets a single attempt with a
        // timeout of timeoutMs.
        request.retryPolicy = new DefaultRetryPolicy(timeoutMs, 0, 1.0f);
        HttpRequestQueue queue = getRequestQueue();
        request.requestQueue = queue;
        synchronized (queue.currentRequests) {
            queue.currentRequests.add(request);
        }
        request.sequence = queue.sequenceGenerator.incrementAndGet();
        request.addMarker("add-to-queue");
        if (!request.shouldCache) {
            queue.networkQueue.add(request);
        } else {
            synchronized (queue.waitingRequests) {
                String cacheKey = request.cacheKey;
                if (queue.waitingRequests.containsKey(cacheKey)) {
                    // a request with the same cache key is in flight: hold this one back
                    Queue stagedRequests = queue.waitingRequests.get(cacheKey);
                    if (stagedRequests == null) {
                        stagedRequests = new LinkedList<>();
                    }
                    stagedRequests.add(request);
                    queue.waitingRequests.put(cacheKey, stagedRequests);
                    if (VolleyLog.DEBUG) {
                        VolleyLog.v("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                    }
                } else {
                    // A null value marks the key as in flight with nothing waiting yet, and the
                    // next request for that key creates the list. For example, three requests for
                    // key K leave K mapped to null after the first, then to [second], then to
                    // [second, third].
                    queue.waitingRequests.put(cacheKey, null);
                    queue.cacheQueue.add(request);
                }
            }
        }
        return true;
    }

    public HttpRequestQueue getRequestQueue() {
        if (requestQueue == null) {
            if (appContext != null) {
                requestQueue = newRequestQueue(appContext.getApplicationContext());
            } else {
                return null;
            }
        }
        return requestQueue;
    }

    /**
     * Builds the queue with a 5 MB disk cache (5 * 1024 * 1024 bytes) in a volley folder under the
     * app cache directory, a 4096-byte buffer pool and four network dispatcher slots.
     */
    private static HttpRequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        try {
            String packageName = context.getPackageName();
            String userAgent = packageName + "/" + context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        HurlStack stack = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack(null);
        }
        BasicNetwork network = new BasicNetwork(stack, new ByteArrayPool(4096));
        HttpRequestQueue queue = new HttpRequestQueue(new DiskBasedCache(cacheDir, 5 * 1024 * 1024), network,
                4);
        // stop any running dispatchers, then start the cache and network dispatchers
        CacheDispatchThread cacheDispatcher = queue.cacheDispatcher;
        if (cacheDispatcher != null) {
            cacheDispatcher.quit = true;
            cacheDispatcher.interrupt();
        }
        for (NetworkDispatchThread dispatcher : queue.networkDispatchers) {
            if (dispatcher != null) {
                dispatcher.quit = true;
                dispatcher.interrupt();
            }
        }
        (queue.cacheDispatcher = new CacheDispatchThread(queue.cacheQueue, queue.networkQueue, queue.cache,
                queue.delivery)).start();
        // Each slot gets its own thread, and all of them share the network queue, cache and
        // delivery with the cache thread.
        for (int i = 0; i < queue.networkDispatchers.length; i++) {
            NetworkDispatchThread dispatcher = new NetworkDispatchThread(queue.networkQueue, queue.network,
                    queue.cache, queue.delivery);
            queue.networkDispatchers[i] = dispatcher;
            dispatcher.start();
        }
        return queue;
    }

}
