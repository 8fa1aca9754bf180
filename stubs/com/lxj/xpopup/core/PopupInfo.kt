// Stand-in for XPopup 2.x (not served): the settings a popup is shown with.
package com.lxj.xpopup.core

import android.view.View

class PopupInfo {
    var atView: View? = null
    var hasShadowBg = true
    var offsetY = 0
    var isDestroyOnDismiss = false
    var isCenterHorizontal = false
}
