/*
 * Builds a bare AppCompatActivity and initialises RpcImplManager with it, so that ServiceLocator
 * can return IOrderService. It then opens the service's dialog twice, pressing the positive button
 * and then the negative one. The callback must report true, then false, in that order.
 */
package com.torsavio.module.basecommon.service

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bralevex.library.ServiceLocator
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OrderServiceTest {

    @Test
    fun theSchedulingAgreementAnswersWhichButtonWasPressed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        RpcImplManager.init(activity)
        val service = ServiceLocator.getInstance().getService(IOrderService::class.java)
        val answers = mutableListOf<Boolean>()
        for (button in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE)) {
            val dialog = service.showOrderServiceDialog(activity) { answers.add(it) } as AlertDialog
            dialog.show()
            dialog.getButton(button).performClick()
            // Idling after each click lets a callback posted to the main looper run before the
            // next dialog opens.
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf(true, false), answers)
    }
}
