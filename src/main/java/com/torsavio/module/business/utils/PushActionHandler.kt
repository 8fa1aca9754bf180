package com.torsavio.module.business.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.business.ui.activity.MessagesActivity

/**
 * Acts on a push opened from its notification: its link in the web page, else the message list.
 */
object PushActionHandler {

    fun handle(entity: MessageEntity, activity: Activity) {
        val url = entity.url
        if (!url.isNullOrEmpty()) {
            val bundle = Bundle().apply {
                putString("r_url", url)
                putString("r_title", entity.title)
            }
            JumpUtil.gotoPath("/app/webview", activity, bundle = bundle)
        } else {
            val intent = Intent(activity, MessagesActivity::class.java).putExtra("KEY_GOTO_NOTIFICATION", true)
            activity.startActivityForResult(intent, 100)
        }
    }
}
