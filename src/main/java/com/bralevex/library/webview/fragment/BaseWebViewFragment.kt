/*
 * Hosts a web view inside a shared toolbar layout and fills it from fragment arguments.
 * onCreateView inflates the base layout and nests the subclass's web view layout into its frame.
 * initView then wires the back and close buttons, a chrome client that drives the progress bar,
 * title and close button, the SchemeManager scheme and host, the subclass's bridge, the colors,
 * and the first load of a URL or HTML body. Subclasses supply the layout, scheme, host and bridge,
 * and say whether raw HTML and message numbers are accepted.
 */
package com.bralevex.library.webview.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.bralevex.library.SystemBarUtils
import com.bralevex.library.click
import com.bralevex.library.webview.R
import com.bralevex.library.webview.bridge.VenusJsBridgeHandler
import com.bralevex.library.webview.scheme.SchemeManager
import com.bralevex.library.webview.view.VenusWebView

/**
 * webview base fragment
 */
abstract class BaseWebViewFragment : Fragment() {

    /**
     * Base layout with toolbar, title, back and close buttons, progress bar and web_view_root
     * frame; it is set in onCreateView, so every other method must run after that.
     */
    private lateinit var mRootView: View
    /**
     * Inflate with attachToRoot true returns the web_view_root frame itself, so lookups from here
     * reach the subclass's web view.
     */
    private lateinit var webViewRootView: View
    /**
     * Title passed to load; while it is non-null, the page title reported at full progress does
     * not replace it.
     */
    private var mTitle: String? = null

    /**
     * 拼接HTML
     * @param bodyHTML
     * @return 返回html数据
     */
    private fun getHtmlData(bodyHTML: String): String {
        // Wraps a body fragment with a no-zoom viewport, a style that scales images to the view
        // width and no margins on any element.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}*{margin:0px;}</style></head>" +
                "<body>$bodyHTML&nbsp;</body></html>"
    }

    open fun getNavigationIcon(): Int? {
        return null
    }

    open fun getEventMsgDetail(messageNo: String) {

    }

    /**
     * 返回是否停留在该webview
     * @return true则webview可以跳
     */
    fun goBack(): Boolean {
        // Steps back in the web view's history when possible; false tells the caller nothing was
        // consumed.
        if (webViewRootView != null && webViewRootView.findViewById<VenusWebView>(R.id.webview).canGoBack()) {
            webViewRootView.findViewById<VenusWebView>(R.id.webview).goBack()
            return true
        }
        return false
    }


    /**
     * 是否是HyperTextFragment
     */
    abstract fun isHyperTextFragment(): Boolean

    /**
     * 获取webview布局的layout id
     * @return  webview布局的layout id
     */
    abstract fun getWebViewInflaterResource(): Int
    abstract fun getSchemeManagerScheme(): String
    abstract fun getSchemeManagerHost(): String

    abstract fun getJaBridge(webView: VenusWebView): VenusJsBridgeHandler


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.base_webview_fragment, container, false)
        webViewRootView = inflater.inflate(getWebViewInflaterResource(),
            mRootView.findViewById<FrameLayout>(R.id.web_view_root), true)
        initView()
        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 初始化加载控件
     */
    fun initView() {
        val backButton = mRootView.findViewById<ImageView>(R.id.iv_back)
        backButton.click {
            activity?.onBackPressed()
        }
        val closeButton = mRootView.findViewById<ImageView>(R.id.iv_close)
        closeButton.click {
            activity?.finish()
        }
        webViewRootView.findViewById<VenusWebView>(R.id.webview).isLongClickable = true
        // 拦截长按事件
        webViewRootView.findViewById<VenusWebView>(R.id.webview).setOnLongClickListener { true }

        webViewRootView.findViewById<VenusWebView>(R.id.webview)?.let {

            it.webChromeClient = object: WebChromeClient() {

                override fun getDefaultVideoPoster(): Bitmap? {
                    var poster = super.getDefaultVideoPoster()
                    if (poster == null) {
                        // Falls back to a blank 48x48 bitmap when the default poster is null.
                        poster = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
                    }
                    return poster
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {

                    val webProgressBar: ProgressBar = mRootView.findViewById(R.id.webview_progressbar)
                    // Below 100 the bar shows the progress; at 100 it hides, the page title fills
                    // in if load set none, and the close button shows only if the history allows
                    // going back.
                    if (newProgress < 100) {
                        webProgressBar.progress = newProgress
                        webProgressBar.visibility = View.VISIBLE
                    } else {
                        webProgressBar.visibility = View.GONE
                        if (mTitle == null) {
                            val title: String? = view?.title
                            if (title != null) {
                                val tvTitle: TextView = mRootView.findViewById(R.id.tv_title)
                                tvTitle.text = title
                            }
                        }
                        //更新关闭按钮的ui
                        updateCloseView(it.rootView.findViewById<VenusWebView>(R.id.webview).canGoBack())
                    }
                }
            }

            // Scheme and host come from the subclass and are set before the bridge handler is
            // attached.
            SchemeManager.host = getSchemeManagerHost()
            SchemeManager.scheme = getSchemeManagerScheme()
            it.addBridgeHandler(getJaBridge(it))


            val bundle = arguments

            if (bundle != null) {
                val url = bundle.getString("url")
                val data = bundle.getString("data")
                val messageNo = bundle.getString("messageNo")
                val title = bundle.getString("title");
                // Missing color keys fall back to a black toolbar and a white navigation bar,
                // title and icons.
                val toolbarColor: Int = bundle.getInt("toolbarColor", Color.BLACK);
                val navigationBarColor: Int = bundle.getInt("navigationBarColor", Color.WHITE);
                val titleColor = bundle.getInt("titleColor", Color.WHITE);
                val menuColor = bundle.getInt("menuColor", Color.WHITE);
                setToolbarColor(toolbarColor,navigationBarColor,titleColor,menuColor)
                // A hypertext fragment with a non-empty messageNo skips loading and hands the
                // number to getEventMsgDetail; every other case loads url, data and title.
                if (isHyperTextFragment()) {
                    if (messageNo.isNullOrEmpty()) {
                        load(url, data, title)
                    } else {
                        getEventMsgDetail(messageNo)
                    }
                } else {
                    load(url, data, title)
                }
            }
        }
    }


    fun load(url: String?, data: String?, title: String? = null) {
        // Loads an empty document and clears history and cache first, so goBack cannot return to
        // the previous content.
        mRootView.findViewById<VenusWebView>(R.id.webview).loadDataWithBaseURL(null, "","text/html", "utf-8", null)
        mRootView.findViewById<VenusWebView>(R.id.webview).clearHistory()
        mRootView.findViewById<VenusWebView>(R.id.webview).clearCache(true)
        title?.let {
            mTitle = title
            val tvTitle: TextView = mRootView.findViewById(R.id.tv_title)
            tvTitle.text = title
        }
        // A url takes precedence over data; data is used only when url is null and the fragment is
        // a hypertext one, and a hypertext fragment with neither finishes the activity.
        if (url != null) {
            mRootView.findViewById<Toolbar>(R.id.toolbar).visibility = if (needHeader(url)) View.VISIBLE else View.GONE
            mRootView.findViewById<VenusWebView>(R.id.webview).loadUrl(url)
        } else if (isHyperTextFragment()) {
            if (data != null) {
                mRootView.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                mRootView.findViewById<VenusWebView>(R.id.webview).loadDataWithBaseURL(null,
                    getHtmlData(data), "text/html", "UTF-8", null)
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * 是否需要头部的标题布局
     * @param url 地址
     * @return 返回是否需要头部
     */
    fun needHeader(url: String): Boolean {
        return try {
            val uri: Uri = Uri.parse(url)
            val value = uri.getQueryParameter("ldh")
            value != "0"
        } catch (e: Exception) {
            true
        }
    }


    @SuppressLint("NewApi")
    fun setToolbarColor(@ColorInt toolbarColor: Int,@ColorInt navigationBarColor: Int,@ColorInt textColor: Int,@ColorInt menuColor: Int) {
        mRootView.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(toolbarColor)
        mRootView.findViewById<TextView>(R.id.tv_title).setTextColor(textColor)
        mRootView.findViewById<ImageView>(R.id.iv_close).setColorFilter(menuColor)
        mRootView.findViewById<ImageView>(R.id.iv_back).setColorFilter(menuColor)
         // A subclass icon, if given, replaces the back image and keeps the menu color filter set
         // above.
         getNavigationIcon()?.let {
            mRootView.findViewById<ImageView>(R.id.iv_back).setImageResource(it)
        }

        // The status bar takes the toolbar color so the two match.
        SystemBarUtils.setStatusBarColor(requireActivity(),toolbarColor)
        SystemBarUtils.setNavigationBarColor(requireActivity(),navigationBarColor)
    }



    /**
     * INVISIBLE rather than GONE keeps the close button's space, so the toolbar layout does not
     * shift when it appears.
     */
    fun updateCloseView(show: Boolean) {
        if (show) {
            mRootView.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
        }
    }
}
