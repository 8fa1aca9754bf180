package com.bralevex.library.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Color

import androidx.annotation.Keep

@Keep
object VenusWebViewHelper {

    /**
     * 开启活动
     *
     * @param activity        当前活动
     * @param url             网页路径
     * @param title           标题
     * @param toolbarColor    toolbar颜色
     * @param navigationBarColor    底部颜色
     * @param titleColor      标题颜色
     * @param menuColor      菜单颜色
     */
    fun start(
        activity: Activity,
        url: String,
        title: String? = null,
        toolbarColor: Int? = Color.BLACK,
        navigationBarColor: Int? = Color.WHITE,
        titleColor: Int? = Color.WHITE,
        menuColor: Int? = Color.WHITE
    ) {
        // Uses the same extra keys, and the same color defaults, that BaseWebViewFragment reads
        // from its arguments.
        val intent = Intent(activity, VenusWebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        // A null color is passed as a null extra, so a reader calling getInt with a default falls
        // back to that default.
        intent.putExtra("toolbarColor",toolbarColor)
        intent.putExtra("navigationBarColor",navigationBarColor)
        intent.putExtra("titleColor",titleColor)
        intent.putExtra("menuColor",menuColor)
        activity.startActivity(intent)
    }
}
