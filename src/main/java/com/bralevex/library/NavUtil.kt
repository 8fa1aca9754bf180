package com.bralevex.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torsavio.module.basecommon.config.Coordinate
import com.torsavio.module.basecommon.config.NavigationConfig

/**
 * 拉起第三方导航
 */
object NavUtil {
    interface FailureCallback {
        fun onFailure(ex: Exception)
    }

    fun launchBaiduNavigation(context: Context, config: NavigationConfig, callback: FailureCallback) {
        launch(context, "com.baidu.BaiduMap", config, callback) {
            "baidumap://map/direction?origin=latlng:${config.startLat},${config.startLon}|name:${Uri.encode(config.startPoiName.orEmpty())}" +
                    "&destination=latlng:${config.endLat},${config.endLon}|name:${Uri.encode(config.endPoiName)}" +
                    "&coord_type=${config.mode.name.lowercase()}&mode=driving&src=${context.packageName}"
        }
    }

    fun launchGaodeNavigation(context: Context, config: NavigationConfig, callback: FailureCallback) {
        launch(context, "com.autonavi.minimap", config, callback) {
            "amapuri://route/plan/?sourceApplication=${context.packageName}" +
                    "&slat=${config.startLat}&slon=${config.startLon}&sname=${Uri.encode(config.startPoiName.orEmpty())}" +
                    "&dlat=${config.endLat}&dlon=${config.endLon}&dname=${Uri.encode(config.endPoiName)}" +
                    "&dev=${if (config.mode == Coordinate.GCJ02) 0 else 1}&t=0"
        }
    }

    private fun launch(context: Context, packageName: String, config: NavigationConfig, callback: FailureCallback, uri: () -> String) {
        try {
            require(config.endLat != null && config.endLon != null) { "no destination" }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri())).setPackage(packageName)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            callback.onFailure(e)
        }
    }
}
