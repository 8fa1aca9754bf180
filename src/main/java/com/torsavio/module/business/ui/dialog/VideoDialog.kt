/*
 * Plays a video from the storage endpoint in a dialog that cannot be cancelled and is 90% of the
 * screen wide with a 4:3 height, and offers play/pause, an elapsed/total readout, a music-volume
 * bar, close and full screen. Once the player reports info, onInfo builds a runnable that reposts
 * itself on the shared handler and counts progressSeconds about once a second. The checkbox, the
 * full-screen button and resumePlayback remove or repost that same runnable. When the count passes
 * the duration, or on close, saveAndDismiss stores todayTime, dismisses the dialog and releases
 * the handler, the volume helper and the player.
 */
package com.torsavio.module.business.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.VideoFullScreenActivity
import com.torsavio.module.business.utils.VolumeChangeHelper
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.takephoto.camera.video.camera.util.ScreenUtils
import com.bralevex.library.util.app.ActivityLifecycleManager

/**
 * Acts as its own listener for player info, checkbox, seek bar and volume callbacks, all attached
 * in onCreate.
 */
class VideoDialog(ctx: Context, val todayTime: String) : Dialog(ctx), MediaPlayer.OnInfoListener,
    CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
    VolumeChangeHelper.VolumeChangeListener {
    private var videoView: VideoView? = null
    private var statusCheckBox: CheckBox? = null
    var progressText: TextView? = null
    private var closeButton: ImageView? = null
    private var fullscreenButton: ImageView? = null
    private var voiceSeekBar: SeekBar? = null

    private var audioManager: AudioManager? = null
    private var volumeHelper: VolumeChangeHelper? = null

    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the dialog.
     * Every tick and the delayed close run there.
     */
    val handler = Handler()
    var timerRunnable: Runnable? = null
    /**
     * Starts at 1, so the first tick shows 0:01. saveAndDismiss resets it to 1 and resumePlayback
     * overwrites it.
     */
    var progressSeconds: Int = 1
    /**
     * Whole seconds with the remainder dropped: a duration of 30500 ms gives 30.
     */
    var durationSeconds: Int = 0

    /**
     * Formats as minutes:seconds. For example, 7 gives "0:07", 42 gives "0:42", and 125 gives 2
     * minutes and 5 seconds, shown as "2:05".
     */
    private fun formatSeconds(videoProgress: Int): String {
        return if (videoProgress < 10) {
            "0:0$videoProgress"
        } else if (videoProgress < 60) {
            "0:$videoProgress"
        } else {
            val minutes = videoProgress / 60
            val seconds = videoProgress % 60
            if (seconds < 10) "$minutes:0$seconds" else "$minutes:$seconds"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_video, null)
        // On a screen 1080 px wide this gives 972 px wide and 729 px high.
        val dialogWidth = (ScreenUtils.getScreenWidth(context) * 0.9).toInt()
        val dialogHeight = (dialogWidth * 0.75).toInt()

        val dialogLayoutParams =
            ViewGroup.LayoutParams(dialogWidth, dialogHeight)
        setContentView(dialogView, dialogLayoutParams)

        videoView = findViewById(R.id.videoView) as VideoView?
        statusCheckBox = findViewById(R.id.video_status) as CheckBox?
        progressText = findViewById(R.id.video_progress) as TextView?
        closeButton = findViewById(R.id.video_close) as ImageView?
        fullscreenButton = findViewById(R.id.video_fullscreen) as ImageView?
        voiceSeekBar = findViewById(R.id.seekbar_voice) as SeekBar?

        closeButton?.setOnClickListener {
            // Stores todayTime under "LoginTime" in the "LastLoginTime" preferences, then closes
            // and stops playback as the end of playback does.
            saveAndDismiss()
        }
        fullscreenButton?.setOnClickListener {
            // Stops the count so it does not advance while the full-screen activity is open.
            timerRunnable?.let { handler.removeCallbacks(it) }
            // 将视频进栈时间暂存
            val intent = Intent(context, VideoFullScreenActivity::class.java)
            intent.putExtra("videoProgress", progressSeconds)
            // Starts the activity from the current activity with request code 272, so the result
            // goes to that activity and not to the dialog. Throws if there is no current activity.
            ActivityLifecycleManager.currentActivity()!!
                .startActivityForResult(intent, 272)
        }

        val mediaController = MediaController(context)
        mediaController.setAnchorView(videoView)
        // Trailing slashes are trimmed from the endpoint so the joined path has exactly one slash
        // before "pro-store".
        val uri = Uri.parse(
            EnvConfigManager.storageEndpoint.trimEnd('/') + "/pro-store/" + DriverSessionCache.getInstance().getSecurityVideoPath()
        )
        videoView?.setMediaController(mediaController)
        videoView?.setVideoURI(uri)
        videoView?.start()
        // The tick is created only in onInfo, so the readout stays still until the player reports
        // its first info event.
        videoView?.setOnInfoListener(this)
        // Set before the listener is attached, so it does not trigger onCheckedChanged.
        statusCheckBox?.isChecked = true
        statusCheckBox?.setOnCheckedChangeListener(this)

        audioManager =
            ActivityLifecycleManager.currentActivity()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        voiceSeekBar?.max = maxVolume!!
        voiceSeekBar?.progress = currentVolume!!
        voiceSeekBar?.setOnSeekBarChangeListener(this)

        volumeHelper = VolumeChangeHelper(context)
        volumeHelper?.setVolumeChangeListener(this)
    }

    /**
     * Runs for every info code. Each call recomputes the duration and replaces the runnable after
     * removing the old one, so only one tick chain runs. progressSeconds is kept, not reset.
     * Returning true marks the event as handled.
     */
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        durationSeconds = (mp?.duration ?: 0) / 1000
        timerRunnable?.let { handler.removeCallbacks(it) }
        timerRunnable = Runnable {
            // 更新进度
            if (progressText != null) {
                progressText?.text =
                    "${formatSeconds(progressSeconds)}/${formatSeconds(durationSeconds)}"
            }
            progressSeconds++

            if (progressSeconds > durationSeconds) {
                progressSeconds = durationSeconds
                timerRunnable?.let { handler.removeCallbacks(it) }
                handler.postDelayed({
                    saveAndDismiss()
                }, 3000)
                return@Runnable
            }
            timerRunnable?.let { handler.postDelayed(it, 999) }
        }
        timerRunnable?.let {
            handler.removeCallbacks(it)
            handler.post(it)
        }
        return true
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Also runs for changes set in code, such as those from onVolumeChanged, and writes the
        // stream volume each time. Flag 0 shows no system volume UI.
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // After resuming, the tick is removed before it is posted so that two chains never run
            // at once.
            if (videoView?.isPlaying == false) {
                videoView?.start()
            }
            timerRunnable?.let {
                handler.removeCallbacks(it)
                handler.post(it)
            }
        } else {
            timerRunnable?.let { handler.removeCallbacks(it) }
            videoView?.pause()
        }
    }


    override fun onVolumeChanged() {
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Falls back to 100 and 0 when there is no audio manager, while onVolumeRefresh throws in
        // that case.
        voiceSeekBar?.max = maxVolume ?: 100
        voiceSeekBar?.progress = currentVolume ?: 0
    }

    override fun onVolumeRefresh() {
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        voiceSeekBar?.max = maxVolume!!
        voiceSeekBar?.progress = currentVolume!!
    }

    fun saveAndDismiss() {
        val last = SharedPreferencesUtils.getSharedPreferences(context, "LastLoginTime")
        val editor = last.edit()
        editor.putString("LoginTime", todayTime)
        editor.apply()
        // Dismisses before clearing the handler. removeCallbacksAndMessages(null) also drops a
        // pending delayed close, and nulling videoView turns later calls through it into no-ops.
        dismiss()
        this.progressSeconds = 1
        handler.removeCallbacksAndMessages(null)
        volumeHelper?.release()
        videoView?.stopPlayback()
        videoView = null
    }

    fun resumePlayback(position: Int?, needStopTime: Boolean) {
        //播放
        timerRunnable?.let {
            // Drops the queued tick when the caller asks for it. Otherwise the count goes on (it
            // was stopped on entering full screen) while the dialog shows.
            handler.removeCallbacks(it)
            if (!needStopTime && isShowing) handler.post(it)
        }
        // A null or non-positive position gives 0 and no seek. A position of 12 seeks to 12000 ms.
        // A tick posted above, when called on the handler's thread, runs afterwards and reads this
        // value.
        progressSeconds = position ?: 0
        if ((position ?: 0) > 0) videoView?.seekTo(progressSeconds * 1000)
        // If the box was unchecked, this fires onCheckedChanged, which reposts the tick even when
        // needStopTime is true.
        statusCheckBox?.isChecked = true
        videoView?.start()
    }

}
