// Stand-in for XPopup (not served): the builder of its popups.
package com.lxj.xpopup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.util.SmartGlideImageLoader

class XPopup {

    class Builder(private val context: Context) {
        private var hasShadowBg = true

        fun hasShadowBg(hasShadowBg: Boolean) = apply { this.hasShadowBg = hasShadowBg }

        /** A viewer of [urls] opened at [currentPosition] on [bgColor]; the placeholder, save and listener options are not drawn. */
        fun asImageViewer(
            srcView: ImageView?, currentPosition: Int, urls: List<Any>, isInfinite: Boolean, isShowPlaceHolder: Boolean,
            placeholderColor: Int, placeholderStroke: Int, placeholderRadius: Int, isShowSaveBtn: Boolean, bgColor: Int,
            srcViewUpdateListener: Any?, imageLoader: SmartGlideImageLoader, longPressListener: Any?
        ) = ImageViewerPopupView(context, urls, currentPosition, bgColor, hasShadowBg, imageLoader)
    }
}
