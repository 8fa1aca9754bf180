package com.dorrenor.widget.toast

import android.view.LayoutInflater
import android.widget.Toast
import com.bralevex.library.baselibrary.base.BaseApplication
import com.dorrenor.widget.R

object ToastUtil {

    const val TYPE_NORMAL = 0

    const val TYPE_WARNING = 3

    /**
     * A warning is shown on the warning colour, any other type as a plain toast; an empty message
     * shows nothing.
     */
    @JvmStatic
    @JvmOverloads
    fun show(msg: String?, type: Int = TYPE_NORMAL) {
        if (msg.isNullOrEmpty()) return
        val context = BaseApplication.getAppContext()
        val toast = if (type == TYPE_WARNING) {
            Toast(context).apply {
                view = LayoutInflater.from(context).inflate(R.layout.layout_toast_warning, null)
                duration = Toast.LENGTH_SHORT
            }
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        }
        toast.setText(msg)
        toast.show()
    }
}
