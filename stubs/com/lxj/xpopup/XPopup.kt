// Stand-in for XPopup 2.x (not served): the builder of a popup's settings, handed to the popup it shows.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.SmartGlideImageLoader

class XPopup {

    class Builder(private val context: Context) {
        private val popupInfo = PopupInfo()

        fun atView(atView: View) = apply { popupInfo.atView = atView }

        fun hasShadowBg(hasShadowBg: Boolean) = apply { popupInfo.hasShadowBg = hasShadowBg }

        fun offsetY(offsetY: Int) = apply { popupInfo.offsetY = offsetY }

        fun isDestroyOnDismiss(isDestroyOnDismiss: Boolean) = apply { popupInfo.isDestroyOnDismiss = isDestroyOnDismiss }

        fun isCenterHorizontal(isCenterHorizontal: Boolean) = apply { popupInfo.isCenterHorizontal = isCenterHorizontal }

        fun asCustom(popupView: BasePopupView): BasePopupView = popupView.also { it.popupInfo = popupInfo }

        /** A viewer of [urls] opened at [currentPosition] on [bgColor]; the placeholder, save and listener options are not drawn. */
        fun asImageViewer(
            srcView: ImageView?, currentPosition: Int, urls: List<Any>, isInfinite: Boolean, isShowPlaceHolder: Boolean,
            placeholderColor: Int, placeholderStroke: Int, placeholderRadius: Int, isShowSaveBtn: Boolean, bgColor: Int,
            srcViewUpdateListener: Any?, imageLoader: SmartGlideImageLoader, longPressListener: Any?
        ) = ImageViewerPopupView(context, urls, currentPosition, bgColor, popupInfo.hasShadowBg, imageLoader)
    }
}
