// Stand-in for ARouter's NavigationCallback.
package com.alibaba.android.arouter.facade.callback

import com.alibaba.android.arouter.facade.Postcard

interface NavigationCallback {
    fun onFound(postcard: Postcard?)
    fun onLost(postcard: Postcard?)
    fun onArrival(postcard: Postcard)
    fun onInterrupt(postcard: Postcard?)
}
