// Stand-in for the Tencent navigation SDK's map layer (not served): a plain view that loads at once, keeps
// the camera's centre and zoom, shows each marker as a snapshot of its view, keeps the polygons drawn on it, and a close
// button during full navigation.
package com.tencent.navix.api.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class NavigatorViewStub @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val markers = mutableMapOf<String, ImageView>()
    private var markerCount = 0
    private val closeButton = TextView(context).apply {
        text = "退出导航"
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0xFF333333.toInt())
        setPadding(24, 16, 24, 16)
        visibility = View.GONE
    }

    /** (latitude, longitude) the camera looks at. */
    var cameraCenter: Pair<Double, Double>? = null
        private set
    var zoom: Float? = null
        private set

    /** A polygon on the map: its (latitude, longitude) points and colours. */
    class Polygon(val points: List<Pair<Double, Double>>, val fillColor: Int, val strokeWidth: Float)

    val polygons = LinkedHashMap<String, Polygon>()

    init {
        setBackgroundColor(0xFFE6EBE0.toInt())
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun loadMap(onLoaded: () -> Unit) {
        Handler(Looper.getMainLooper()).post(onLoaded)
    }

    fun moveCamera(lat: Double, lon: Double, zoom: Float? = this.zoom) {
        cameraCenter = lat to lon
        this.zoom = zoom
    }

    /** Returns the new polygon's id. */
    fun addPolygon(polygon: Polygon): String = "polygon-${polygons.size + 1}".also { polygons[it] = polygon }

    fun updatePolygon(id: String, polygon: Polygon) {
        if (id in polygons) polygons[id] = polygon
    }

    /** Returns the new marker's id; the plain map shows it at its centre. */
    fun addMarker(lat: Double, lon: Double, view: View): String {
        if (view.layoutParams == null) {
            view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val id = "marker-${++markerCount}"
        val image = ImageView(context).apply {
            setImageBitmap(bitmap)
            contentDescription = "$lat,$lon"
        }
        markers[id] = image
        addView(image, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return id
    }

    fun removeMarker(id: String) {
        markers.remove(id)?.let { removeView(it) }
    }

    fun setMarkerVisible(id: String, visible: Boolean) {
        markers[id]?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the close button while [onClose] is set. */
    fun setOnCloseNavigation(onClose: (() -> Unit)?) {
        closeButton.visibility = if (onClose == null) View.GONE else View.VISIBLE
        closeButton.setOnClickListener { onClose?.invoke() }
        closeButton.bringToFront()
    }
}
