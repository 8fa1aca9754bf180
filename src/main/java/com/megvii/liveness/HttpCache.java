package com.megvii.liveness;

import com.android.volley.Cache;

public interface HttpCache extends Cache {
    class Entry extends Cache.Entry {
    }
}
