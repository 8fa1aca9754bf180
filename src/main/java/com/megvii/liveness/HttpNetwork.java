package com.megvii.liveness;

import com.android.volley.toolbox.BasicNetwork;

public class HttpNetwork extends BasicNetwork {
    public HttpNetwork(UrlConnectionStack stack, ByteArrayPool pool) {
        super(stack, new com.android.volley.toolbox.ByteArrayPool(pool.maxSize));
    }
}
