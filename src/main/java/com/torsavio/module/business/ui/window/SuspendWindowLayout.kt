/*
 * Inflates the floating window's layout into itself and shows a work status as text. Setting
 * status maps the WorkStatus.ONLINE and ON_SERVICE states to their strings, and any other value to
 * the offline string.
 */
package com.torsavio.module.business.ui.window

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.bralevex.library.baselibrary.entity.UserEntity.WorkStatus
import com.torsavio.module.business.R

/**
 * The floating window's view: the app's name on top, the driver's work status below.
 */
class SuspendWindowLayout(context: Context) : FrameLayout(context) {
    private val statusView: TextView

    /** The work status shown, as WorkStatus.state. */
    var status: Int = WorkStatus.OFFLINE.state
        set(value) {
            field = value
            statusView.setText(
                when (value) {
                    WorkStatus.ONLINE.state -> R.string.str_window_online
                    WorkStatus.ON_SERVICE.state -> R.string.str_window_on_service
                    else -> R.string.str_window_offline
                }
            )
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_suspend_window, this, true)
        statusView = findViewById(R.id.tv_window_status)
        // This assignment runs the setter, which the property initialiser does not, so the offline
        // text shows from the start; it must come after statusView is found.
        status = WorkStatus.OFFLINE.state
    }
}
