package com.bralevex.library.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil
import com.bralevex.library.tts.config.Scene
import java.util.Locale

/**
 * Speaks prompts through the platform's TextToSpeech. A prompt of at least the priority of the one
 * being spoken cuts it off; a lower one waits its turn. Prompts given before the engine is ready
 * are spoken once it is.
 */
object SpeechManager : TextToSpeech.OnInitListener {
    private const val TAG = "SpeechManager"
    private const val DEFAULT_PRIORITY = 20

    private var tts: TextToSpeech? = null
    private var engineContext: Context? = null
    private var ready = false
    private val pending = mutableListOf<Pair<String, Int>>()
    private val barriers = mutableSetOf<Scene>()
    private var speakingPriority = 0
    private var utteranceId = 0

    @Synchronized
    fun speak(text: String, scene: Scene = Scene.Application, priority: Int = DEFAULT_PRIORITY) {
        if (text.isEmpty() || scene in barriers) return
        val context = BaseApplication.getAppContext()
        val engine = tts?.takeIf { engineContext === context } ?: createEngine(context)
        if (!ready) {
            pending.add(text to priority)
            return
        }
        say(engine, text, priority)
    }

    @Synchronized
    fun stop() {
        pending.clear()
        speakingPriority = 0
        tts?.stop()
    }

    @Synchronized
    fun setBarrierForScene(scene: Scene) {
        barriers.add(scene)
    }

    @Synchronized
    fun clearBarrierForScene(scene: Scene) {
        barriers.remove(scene)
    }

    @Synchronized
    override fun onInit(status: Int) {
        val engine = tts ?: return
        if (status != TextToSpeech.SUCCESS) {
            LogUtil.e(TAG, "TextToSpeech init failed: $status")
            // The next prompt binds a new engine.
            tts = null
            pending.clear()
            return
        }
        engine.language = Locale.CHINA
        ready = true
        pending.forEach { say(engine, it.first, it.second) }
        pending.clear()
    }

    private fun createEngine(context: Context): TextToSpeech {
        tts?.shutdown()
        ready = false
        pending.clear()
        speakingPriority = 0
        engineContext = context
        val engine = TextToSpeech(context, this)
        engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) {}

            override fun onDone(id: String?) = finished(id)

            @Deprecated("Deprecated in Java")
            override fun onError(id: String?) = finished(id)
        })
        tts = engine
        return engine
    }

    @Synchronized
    private fun finished(id: String?) {
        if (id == "tts$utteranceId") speakingPriority = 0
    }

    private fun say(engine: TextToSpeech, text: String, priority: Int) {
        val mode = if (priority >= speakingPriority) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
        if (mode == TextToSpeech.QUEUE_FLUSH) speakingPriority = priority
        engine.speak(text, mode, null, "tts${++utteranceId}")
    }
}
