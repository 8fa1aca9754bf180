package com.dorrenor.ordermodule

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.talrivan.driver.BackendApp
import com.bralevex.library.recoder.AudioRecorderManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.backend.BackendState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class OrderOperationActivityTest {

    private fun <T : Any> waitFor(what: () -> T?): T {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            what()?.let { return it }
            Thread.sleep(20)
        }
        fail("timed out")
        throw AssertionError()
    }

    @After
    fun endTheSession() {
        DriverSessionCache.getInstance().clearOrder()
        DriverSessionCache.getInstance().location = null
        AudioRecorderManager.getInstance().stopRecorder(null)
    }

    /** The order screen as MainPresenter opens it: route /order/operation with the order number. */
    private fun openOrder(orderNo: String): OrderOperationActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        JumpUtil.gotoPath("/order/operation", bundle = Bundle().apply { putString("ORDER_NO_EXTRA", orderNo) })
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(OrderOperationActivity::class.java, intent).setup().get()
    }

    @Test
    fun theGatePassesWithALocationAndTheOrderOfTheExtraIsServed() {
        val order = BackendApp.backend.state.addOrder(BackendState.Order("O-100", BackendApp.driver.uid, 1))
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2; longitude = 121.4 }

        val activity = openOrder(order.orderNo)

        assertEquals("O-100", activity.orderNo)
        val slideText = activity.findViewById<TextView>(com.dorrenor.widget.R.id.tvSlideText)
        val expected = activity.getString(R.string.str_slide_arrive_start)
        waitFor { slideText.text.toString().takeIf { it == expected } }
        assertEquals("O-100", DriverSessionCache.getInstance().order?.orderNo)
    }

    @Test
    fun withoutALocationTheGateGivesUpAfterItsRetriesAndTheScreenCloses() {
        DriverSessionCache.getInstance().location = null

        val activity = openOrder("O-200")
        // three retries one second apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(ShadowDialog.getLatestDialog() !is AlertDialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.str_interceptor_no_location), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
