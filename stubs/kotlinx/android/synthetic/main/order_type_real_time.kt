// Stands in for the Kotlin Android Extensions' synthetic properties of layout order_type_real_time.
package kotlinx.android.synthetic.main.order_type_real_time

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dorrenor.ordermodule.R

/**
 * A missing view throws at once through the non-null type here, whereas the extensions'
 * platform-typed property yields null until it is used.
 */
val Activity.startFare_group: Group get() = findViewById(R.id.startFare_group)
val Activity.startFare_price: TextView get() = findViewById(R.id.startFare_price)
val Activity.startFare_hint: LinearLayout get() = findViewById(R.id.startFare_hint)
val Activity.distanceFee_group: Group get() = findViewById(R.id.distanceFee_group)
val Activity.distanceFee_title: TextView get() = findViewById(R.id.distanceFee_title)
val Activity.distanceFee_price: TextView get() = findViewById(R.id.distanceFee_price)
val Activity.distanceFee_hint: LinearLayout get() = findViewById(R.id.distanceFee_hint)
val Activity.timeFee_group: Group get() = findViewById(R.id.timeFee_group)
val Activity.timeFee_title: TextView get() = findViewById(R.id.timeFee_title)
val Activity.timeFee_price: TextView get() = findViewById(R.id.timeFee_price)
val Activity.timeFee_hint: LinearLayout get() = findViewById(R.id.timeFee_hint)
val Activity.longDistanceFee_group: Group get() = findViewById(R.id.longDistanceFee_group)
val Activity.longDistanceFee_title: TextView get() = findViewById(R.id.longDistanceFee_title)
val Activity.longDistanceFee_price: TextView get() = findViewById(R.id.longDistanceFee_price)
val Activity.longDistanceFee_hint: LinearLayout get() = findViewById(R.id.longDistanceFee_hint)
