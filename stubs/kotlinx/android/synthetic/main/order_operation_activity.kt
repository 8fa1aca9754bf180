// Stands in for the Kotlin Android Extensions' synthetic properties of layout order_operation_activity.
package kotlinx.android.synthetic.main.order_operation_activity

import android.app.Activity
import android.widget.ImageView
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.slide.SlideRightView

val Activity.btn_slide_view: SlideRightView get() = findViewById(R.id.btn_slide_view)

val Activity.iv_one_time_price_marker: ImageView get() = findViewById(R.id.iv_one_time_price_marker)
