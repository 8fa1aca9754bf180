// Stands in for the Kotlin Android Extensions' synthetic properties of layout activity_complete.
package kotlinx.android.synthetic.main.activity_complete

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.dorrenor.ordermodule.R

/**
 * Each read calls findViewById anew, unlike the Android Extensions, which cache each view per
 * activity.
 */
val Activity.operated_tag: TextView get() = findViewById(R.id.operated_tag)
val Activity.tv_total_fee: TextView get() = findViewById(R.id.tv_total_fee)
val Activity.tv_spend_total: TextView get() = findViewById(R.id.tv_spend_total)
val Activity.view_stub: ViewStub get() = findViewById(R.id.view_stub)
val Activity.free_info_layout: LinearLayout get() = findViewById(R.id.free_info_layout)
val Activity.free_layout: LinearLayout get() = findViewById(R.id.free_layout)
val Activity.tv_client: TextView get() = findViewById(R.id.tv_client)
val Activity.driver_total_tv: TextView get() = findViewById(R.id.driver_total_tv)
val Activity.surchargeFee_price: TextView get() = findViewById(R.id.surchargeFee_price)
val Activity.deduct_rate_tv: TextView get() = findViewById(R.id.deduct_rate_tv)
val Activity.layout_oneprice: View get() = findViewById(R.id.layout_oneprice)
val Activity.tv_continue: TextView get() = findViewById(R.id.tv_continue)
val Activity.tv_stop: TextView get() = findViewById(R.id.tv_stop)
