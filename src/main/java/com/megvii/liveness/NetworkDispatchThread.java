/*
 * Volley NetworkDispatcher subclass built from the usual queue, network, cache and delivery; it
 * adds only a public quit flag.
 */
package com.megvii.liveness;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.ResponseDelivery;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatchThread extends NetworkDispatcher {
    /**
     * A plain field, separate from NetworkDispatcher's quit() method.
     */
    public boolean quit;

    /**
     * Passes all four parts to NetworkDispatcher; as a Thread, the dispatcher runs only after
     * start().
     */
    public NetworkDispatchThread(BlockingQueue<Request<?>> queue, Network network, Cache cache,
                                 ResponseDelivery delivery) {
        super(queue, network, cache, delivery);
    }
}
