/*
 * Checks how RelayOrderViewControl handles a relay-cancel push for an order, using the backend
 * state from BackendApp and a view that records what it is given. The view stores each countdown
 * value and the last visibility set. The test idles the main looper in a polling loop until the
 * control reports the relay order as accepted.
 */
package com.dorrenor.ordermodule.presenter.operate

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import com.talrivan.driver.BackendApp
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.OrderStatusEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class RelayOrderViewControlTest {
    /**
     * The LxApi resolved from the Koin context that BackendApp starts; it is handed to the control
     * along with the event.
     */
    private val api: LxApi = StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
    private val shown = mutableListOf<Long>()
    private var visible = false

    @Test
    fun aRelayPushWithoutOrderTimeCountsDownAndAnnouncesTheRelayOrderTheServerDispatched() {
        val state = BackendApp.backend.state
        // O-401 is the order the push names; O-402 is a second order held by the driver at status
        // 1.
        state.addOrder(BackendState.Order("O-401", BackendApp.driver.uid, 3))
        state.addOrder(BackendState.Order("O-402", BackendApp.driver.uid, 1))
        val control = RelayOrderViewControl.getInstance()
        control.setView(object : RelayOrderViewControl.RelayOrderView {
            override fun setCountdownText(countdown: Long) { shown.add(countdown) }
            override fun setOnClickCancel(listener: () -> Unit) {}
            override fun visibility(visible: Boolean) { this@RelayOrderViewControlTest.visible = visible }
        })

        control.onRelayCancelEvent(OrderStatusEvent(true, "O-401", null), api)
        assertTrue(visible)
        // Runs up to 1000 rounds, idling the looper each time and sleeping 20 ms until the control
        // reports acceptance, which gives the countdown real time to elapse.
        repeat(1000) {
            ShadowLooper.idleMainLooper()
            if (control.isAccepted()) return@repeat
            Thread.sleep(20)
        }
        // Each value from 8 down to 0 is shown exactly once: nine values, with none repeated or
        // skipped.
        assertEquals((8L downTo 0L).toList(), shown)
        assertEquals(false, visible)
        assertTrue(control.isAccepted())
        assertEquals("接力单接单成功", ShadowToast.getTextOfLatestToast())
    }
}
