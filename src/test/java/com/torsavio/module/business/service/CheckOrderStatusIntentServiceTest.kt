/*
 * Checks that CheckOrderStatusIntentService posts an OrderCancelledEvent for an order the driver
 * session holds, but only after the backend state in BackendApp marks that order cancelled. The
 * test subscribes itself to the default EventBus around each test and collects the events it
 * receives. Each service run is driven synchronously through Robolectric's handleIntent.
 */
package com.torsavio.module.business.service

import com.bralevex.library.DriverSessionCache
import com.talrivan.driver.BackendApp
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.response.order.OrderEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.backend.BackendState

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class CheckOrderStatusIntentServiceTest {
    /**
     * Every OrderCancelledEvent received while registered. The assertions compare the whole list,
     * so a duplicate event would fail them.
     */
    private val cancelled = mutableListOf<OrderCancelledEvent>()

    @Subscribe
    fun onCancelled(event: OrderCancelledEvent) {
        cancelled.add(event)
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    @Test
    fun aHeldOrderIsReportedCancelledOnlyWhenTheServerNoLongerServesIt() {
        DriverSessionCache.getInstance().acceptOrder(OrderEntity(orderNo = "A1", orderStatus = 2))
        // The same order number and status on the server side, held by the current driver. The
        // returned object is kept so the test can change its status later.
        val order = BackendApp.backend.state.addOrder(BackendState.Order("A1", BackendApp.driver.uid, 2))
        Robolectric.buildIntentService(CheckOrderStatusIntentService::class.java).handleIntent()
        assertEquals(0, cancelled.size)

        order.status = BackendState.ORDER_CANCELLED
        Robolectric.buildIntentService(CheckOrderStatusIntentService::class.java).handleIntent()
        assertEquals(listOf("A1" to 9), cancelled.map { it.orderNo to it.status })
    }
}
