/*
 * One broadcast receiver, registered on the given context, serves a single listener. It is
 * registered when the first listener is set and unregistered by release, so setting another
 * listener only replaces the old one.
 */
package com.torsavio.module.business.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

/**
 * 媒体音量监听：媒体音量被按键或其他应用改变时回调 onVolumeChanged，
 * 耳机插拔（媒体音量随输出设备切换）时回调 onVolumeRefresh
 */
class VolumeChangeHelper(private val context: Context) {

    interface VolumeChangeListener {
        fun onVolumeChanged()
        fun onVolumeRefresh()
    }

    private var listener: VolumeChangeListener? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                VOLUME_CHANGED_ACTION ->
                    if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) listener?.onVolumeChanged()
                AudioManager.ACTION_HEADSET_PLUG -> listener?.onVolumeRefresh()
            }
        }
    }

    fun setVolumeChangeListener(listener: VolumeChangeListener) {
        // Registering only while no listener is held keeps the receiver from being registered
        // twice.
        if (this.listener == null) {
            context.registerReceiver(receiver, IntentFilter(VOLUME_CHANGED_ACTION).apply { addAction(AudioManager.ACTION_HEADSET_PLUG) })
        }
        this.listener = listener
    }

    fun release() {
        // With no listener the receiver is not registered, and unregisterReceiver would throw for
        // it, so the call is skipped.
        if (listener != null) context.unregisterReceiver(receiver)
        listener = null
    }

    companion object {
        const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    }
}
