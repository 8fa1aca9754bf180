package com.bralevex.library

import android.app.Activity
import android.os.Bundle
import com.bralevex.library.baselibrary.utils.JumpUtil

/**
 * Opens a home tool: a web tool's page by its link, any other code through SkipRouter.
 */
object ToolsNavigator {

    fun open(appCode: Int?, skipId: String?, activity: Activity) {
        if (appCode == RouteCodes.web().first) {
            if (skipId.isNullOrEmpty()) return
            JumpUtil.gotoPath("/app/webview", activity, bundle = Bundle().apply { putString("r_url", skipId) })
        } else {
            SystemMessageFragment.route(appCode, skipId, activity)
        }
    }
}
