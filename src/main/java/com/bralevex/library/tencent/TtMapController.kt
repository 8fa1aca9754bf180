/*
 * Adapts BaseMapControl to a NavigatorViewStub created for the activity. initMapView adds the view
 * to the container at full size and starts loading the map. Polygons are converted from
 * PolygonOptions into the view's own Polygon type.
 */
package com.bralevex.library.tencent

import android.app.Activity
import android.widget.FrameLayout
import com.tencent.navix.api.layer.NavigatorViewStub
import com.torsavio.library.map.base.BaseMapControl
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.PolygonOptions
import com.torsavio.library.map.listeners.OnMapLoadedCallback

/**
 * 腾讯地图SDK的地图控制：地图视图放入 container
 */
class TtMapController(activity: Activity, private val container: FrameLayout) : BaseMapControl {

    private val mapView = NavigatorViewStub(activity)
    private var mapLoadedCallback: OnMapLoadedCallback? = null

    override fun onResume() {}

    override fun onPause() {}

    override fun onDestroy() {
        // Removing the view and dropping the callback is the only teardown; onResume and onPause
        // have nothing to forward.
        container.removeView(mapView)
        mapLoadedCallback = null
    }

    override fun registerMapLoadedCallback(callback: OnMapLoadedCallback) {
        mapLoadedCallback = callback
    }

    override fun initMapView() {
        container.addView(mapView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The callback field is read only when loading finishes, so one registered after this call
        // but before the load completes still fires.
        mapView.loadMap { mapLoadedCallback?.onMapLoaded() }
    }

    override fun addPolygon(options: PolygonOptions): String? = mapView.addPolygon(options.toPolygon())

    override fun updatePolygon(id: String, options: PolygonOptions) {
        mapView.updatePolygon(id, options.toPolygon())
    }

    override fun moveMapToLocation(latLon: LatLon, animate: Boolean, zoom: Float) {
        mapView.moveCamera(latLon.lat, latLon.lon, zoom)
    }

    /**
     * Each bound becomes a (lat, lon) pair in the same order; fill color and stroke width pass
     * through unchanged.
     */
    private fun PolygonOptions.toPolygon() =
        NavigatorViewStub.Polygon(bounds.map { it.lat to it.lon }, fillColor, strokeWidth)
}
