/*
 * Opens the bill detail screen with an order number in the "orderid" extra and checks which of its
 * three tags show. An order flagged oneTimePrice shows only the fixed-price tag. An unknown number
 * shows a toast and leaves all three tags hidden.
 */
package com.dorrenor.ordermodule

import android.content.Intent
import android.view.View
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class BillDetailActivityTest {

    private fun open(orderNo: String) = Robolectric.buildActivity(
        BillDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), BillDetailActivity::class.java).putExtra("orderid", orderNo)
    ).setup().get()

    /**
     * Visibilities in a fixed order: operated tag, fixed-price layout, free-info layout.
     */
    private fun BillDetailActivity.tags() = listOf(R.id.operated_tag, R.id.layout_oneprice, R.id.free_info_layout).map { findViewById<View>(it).visibility }

    @Test
    fun theTagsShowOnlyWhenTheBillSaysSo() {
        BackendApp.backend.state.addOrder(
            BackendState.Order("O1", BackendApp.driver.uid, BackendState.ORDER_FINISHED, BigDecimal("20.00"), System.currentTimeMillis(), oneTimePrice = true)
        )
        val fixedPrice = open("O1")
        // The bill loads after setup, so the test waits for the tag to appear before reading all
        // three.
        waitFor { fixedPrice.findViewById<View>(R.id.layout_oneprice).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), fixedPrice.tags())

        val unknown = open("NONE")
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "订单不存在" } }
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), unknown.tags())
    }
}
