/*
 * Plays a video full screen from a URL built from the storage endpoint and the session's video
 * path. It resumes at a second count passed in the "videoProgress" extra and hands the reached
 * second back with result code 272 when the user shrinks the view, presses back or playback
 * reaches the end. An info event from the player seeks to that second, reads the duration and
 * starts a once-per-second runnable that advances the counter and updates the label. Pausing or
 * unchecking the play box stops the runnable. A seek bar sets the music stream volume and is kept
 * in step with it through a volume-change helper.
 */
package com.torsavio.module.business.ui.activity

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.module.business.R
import com.torsavio.module.business.utils.VolumeChangeHelper
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.util.app.ActivityLifecycleManager

class VideoFullScreenActivity : AppCompatActivity(), MediaPlayer.OnInfoListener,
    CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
    VolumeChangeHelper.VolumeChangeListener {

    private var videoView: VideoView? = null
    var progressText: TextView? = null
    var duration: Int = 0
    /**
     * Playback position in whole seconds, advanced by the runnable rather than read back from the
     * player; onCreate replaces it with the intent extra, which defaults to 0.
     */
    var currentProgress = 1
    private var statusCheckBox: CheckBox? = null
    var handler: Handler = Handler()
    var progressRunnable: Runnable? = null

    private var playRequested = false
    /**
     * Set once onInfo has posted the runnable and cleared on pause or uncheck, so a later onInfo
     * call can post it again.
     */
    private var progressPosted = false

    private var seekBar: SeekBar? = null

    private var audioManager: AudioManager? = null

    private var volumeHelper: VolumeChangeHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_full_screen)
        currentProgress = intent.getIntExtra("videoProgress", 0)
        videoView = findViewById(R.id.videoView)
        statusCheckBox = findViewById(R.id.video_status)
        progressText = findViewById(R.id.video_progress)
        seekBar = findViewById(R.id.seekbar_voice)
        // Stops the ticking and returns the current second to the caller with result 272.
        findViewById<ImageView>(R.id.video_small).setOnClickListener {
            progressRunnable?.let { handler.removeCallbacks(it) }
            intent.putExtra(
                "videoProgress",
                currentProgress
            )
            setResult(272, intent)
            finish()
        }
        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        // Trailing slashes are trimmed from the endpoint so the joined path has a single slash
        // before pro-store.
        val uri =
            Uri.parse("${EnvConfigManager.storageEndpoint.trimEnd('/')}/pro-store/${DriverSessionCache.getInstance().getSecurityVideoPath()}")
        videoView?.setMediaController(mediaController)
        videoView?.setVideoURI(uri)
        videoView?.start()
        videoView?.setOnInfoListener(this)
        // Checked before the listener is attached, so this initial state does not run
        // onCheckedChanged.
        statusCheckBox?.isChecked = true
        statusCheckBox?.setOnCheckedChangeListener(this)

        // 在onCreate中创建音频管理者对象，给和seekbar设置音量
        val currentActivity = ActivityLifecycleManager.currentActivity()
        audioManager = currentActivity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The bar's range is the stream's volume index range, so its progress can be passed
        // straight to setStreamVolume.
        seekBar?.max = maxVolume!!
        seekBar?.progress = currentVolume!!
        // seekbar设置拖动监听
        seekBar?.setOnSeekBarChangeListener(this)

        volumeHelper = VolumeChangeHelper(this)
        volumeHelper?.setVolumeChangeListener(this)
    }


    override fun onDestroy() {
        super.onDestroy();
        // Clears every pending post, including the runnable, so no tick runs after destruction.
        handler.removeCallbacksAndMessages(null);
        volumeHelper?.release()
        videoView?.stopPlayback()
        videoView = null
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // seekTo takes milliseconds: a saved 75 seconds becomes 75000.
        videoView?.seekTo(currentProgress * 1000)
        // Duration is truncated to whole seconds: 90500 ms gives 90.
        duration = mp?.duration!! / 1000
        progressRunnable = Runnable {
            progressText?.text =
                formatProgress(currentProgress) + "/" + formatProgress(
                    duration
                )
            // The label shows the value before it is incremented: at 59 with duration 90 it reads
            // 0:59/1:30, then the counter becomes 60.
            currentProgress++
            if (currentProgress > duration) {
                currentProgress = duration
                handler.removeCallbacks(progressRunnable!!)
                intent.putExtra(
                    "videoProgress",
                    currentProgress
                )
                setResult(272, intent)
                finish()
            } else {
                handler.postDelayed(progressRunnable!!, 999)
            }
        }
        handler.removeCallbacks(progressRunnable!!)
        // Posts only when nothing has been posted since the last pause or uncheck.
        if (!progressPosted) {
            handler.post(progressRunnable!!)
        }
        progressPosted = true
        return true
    }


    override fun onPause() {
        super.onPause()
        // Unchecking the box also runs onCheckedChanged, because the listener is attached by now.
        statusCheckBox?.isChecked = false
        progressPosted = false
        videoView?.pause()
        progressRunnable?.let { handler.removeCallbacks(it) }
    }

    private fun formatProgress(videoProgress: Int): String {
        // Turns seconds into m:ss: 7 gives 0:07, 45 gives 0:45, 125 gives 2:05.
        return if (videoProgress < 10) {
            "0:0$videoProgress"
        } else if (videoProgress < 60) {
            "0:$videoProgress"
        } else {
            val minute = videoProgress / 60
            val second = videoProgress % 60
            if (second < 10) {
                "$minute:0$second"
            } else {
                "$minute:$second"
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        this.playRequested = isChecked
        if (isChecked) {
            // Restarting playback does not post the runnable; the counter only resumes when onInfo
            // runs again.
            if (!videoView!!.isPlaying) {
                videoView?.start()
            }
        } else {
            progressRunnable?.let { handler.removeCallbacks(it) }
            videoView?.pause()
            progressPosted = false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key returns the current second with result 272, and the key event still
            // goes on to the superclass.
            intent.putExtra("videoProgress", currentProgress)
            setResult(272, intent)
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    // 滑动的方法
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for programmatic changes too, such as those from onVolumeChanged; flag 0 shows no
        // system volume UI.
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
    }

    override fun onVolumeChanged() {
        // Re-reads the range and level so the bar follows volume changes made outside this screen.
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        seekBar?.max = maxVolume!!
        seekBar?.progress = currentVolume!!
    }

    override fun onVolumeRefresh() {
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        seekBar?.max = maxVolume!!
        seekBar?.progress = currentVolume!!
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
