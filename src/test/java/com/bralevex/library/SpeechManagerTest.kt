/*
 * Checks SpeechManager against the TextToSpeech shadow. Text sent before the engine reports
 * successful initialisation is spoken once onInit succeeds. While a barrier is set for Navigation,
 * that scene's prompt is dropped but a Push prompt still plays. Clearing the barrier afterwards
 * does not replay the dropped prompt.
 */
package com.bralevex.library

import android.speech.tts.TextToSpeech
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class SpeechManagerTest {

    @Test
    fun promptsWaitForTheEngineAndABarrierMutesItsScene() {
        SpeechManager.speak("出车成功", Scene.Application)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(listOf("出车成功"), tts.spokenTextList)

        SpeechManager.setBarrierForScene(Scene.Navigation)
        SpeechManager.speak("前方路口右转", Scene.Navigation, 30)
        SpeechManager.speak("您有新订单", Scene.Push, 30)
        SpeechManager.clearBarrierForScene(Scene.Navigation)
        assertEquals(listOf("出车成功", "您有新订单"), tts.spokenTextList)
    }
}
