package com.megvii.liveness;

import com.android.volley.toolbox.HurlStack;

public class UrlConnectionStack extends HurlStack {
    public UrlConnectionStack(HurlStack.UrlRewriter rewriter) {
        super(rewriter);
    }
}
