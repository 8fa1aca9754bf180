package com.bralevex.library.face

import android.app.Activity
import android.content.Intent
import com.bralevex.library.util.storage.SPUtil
import com.megvii.liveness.DetectResultHandler
import com.megvii.lv5.sdk.loading.LoadingActivity
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig
import com.megvii.lv5.sdk.manager.MegLiveDetectListener

/**
 * Starts the face-liveness SDK for a biz token; the outcome reaches the listener.
 */
object FaceIDManager {
    /** The liveness SDK's licence host, kept in the app's settings. */
    const val KEY_FACE_ID_HOST = "face_id_host"

    fun startDetect(activity: Activity, bizToken: String, listener: MegLiveDetectListener) {
        val config = MegLiveDetectConfig(bizToken, "zh", SPUtil.getString(KEY_FACE_ID_HOST) ?: "")
        DetectResultHandler.InstanceHolder.instance.let {
            it.context = activity.applicationContext
            it.detectConfig = config
            it.bizToken = bizToken
            it.listener = listener
        }
        LoadingActivity.usePrivateConfig = false
        LoadingActivity.detectConfig = config
        activity.startActivity(Intent(activity, LoadingActivity::class.java))
    }
}
