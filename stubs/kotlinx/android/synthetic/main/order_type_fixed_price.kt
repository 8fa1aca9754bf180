// Stands in for the Kotlin Android Extensions' synthetic properties of layout order_type_fixed_price.
package kotlinx.android.synthetic.main.order_type_fixed_price

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dorrenor.ordermodule.R

val Activity.capPrice_group: Group get() = findViewById(R.id.capPrice_group)
val Activity.capPrice_price: TextView get() = findViewById(R.id.capPrice_price)
val Activity.capPrice_hint: LinearLayout get() = findViewById(R.id.capPrice_hint)
