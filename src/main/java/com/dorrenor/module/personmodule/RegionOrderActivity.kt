/*
 * Lets the driver choose the regions to take orders in, using a map and a list. initView creates
 * the map control and the list, and initData fetches the regions, fills the list and draws one
 * polygon per fence, recording each polygon id by fence id in fenceIdToPolygonId. A list tap
 * toggles the region's chosen flag and restyles its polygon through that map, and the confirm
 * button saves the adapter's selected regions and closes the page. Once the map reports it has
 * loaded, the camera moves to the driver's cached location.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torsavio.library.map.base.BaseMapControl
import com.torsavio.library.map.entity.PolygonOptions
import com.torsavio.library.map.listeners.OnMapLoadedCallback
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.extens.toLatLon
import com.torsavio.module.basecommon.lifecycle.MapViewLifeCycle
import com.torsavio.module.basecommon.response.driver.RegionsRes
import com.torsavio.module.basecommon.tasks.AppInitializer
import com.torsavio.module.basecommon.ui.MaxHeightRecyclerView
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.LocationHelper
import com.bralevex.library.RegionAdapter
import com.bralevex.library.RegionOrderViewModel
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.tencent.TtMapController
import com.bralevex.library.util.span.SpanUtils

/**
 * 顺路区域设置
 * */
class RegionOrderActivity : BaseKoinActivity() {

    private var mapControl: BaseMapControl? = null

    private var mapLoaded = false

    private val viewModel: RegionOrderViewModel by lazy { getViewModel(RegionOrderViewModel::class.java) }

    private val adapter by lazy {
        RegionAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                val data = adapter.data.get(position) as RegionsRes
                // Any non-zero flag counts as chosen and flips to 0, and only 0 becomes 1: for
                // example 2 becomes 0.
                if (data.chosenFlag == 0) {
                    data.chosenFlag = 1
                } else {
                    data.chosenFlag = 0
                }
                notifyItemChanged(position)
                val id = fenceIdToPolygonId.get(data.fenceId)
                id?.let {
                    // fillColor is read after the toggle, so the polygon takes whatever colour the
                    // item now reports, and the zero stroke width matches the first drawing.
                    mapControl?.updatePolygon(it, PolygonOptions().apply {
                        fillColor = data.fillColor
                        bounds = data.parseFence()
                        strokeWidth = 0f
                    })
                    // Only fences with points got an entry in initData, so this read of the first
                    // point happens only for those fences. The zoom here is 11, against 10.5 for
                    // the location jump.
                    mapControl?.moveMapToLocation(data.parseFence()[0], true, 11f)
                }
            }
        }
    }

    /**
     * Maps each region's fenceId to the id that addPolygon returned, so a list tap can find the
     * polygon to update.
     */
    private val fenceIdToPolygonId = HashMap<Long, String>()

    override fun getLayoutId(): Int = R.layout.activity_region_order

    override fun getBarTitle(): String = "顺路区域设置"

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit)? = { onBackPressed() }

    override fun dealIntent(intent: Intent) {}

    override fun initData(savedInstanceState: Bundle?) {
        viewModel.fetchRegions {
            adapter.setNewInstance(it)
            for (item in it) {
                val fence = item.parseFence()
                if (fence.isNotEmpty()) {
                    // If the map control is still null when the regions arrive, no polygon is
                    // drawn for this fence.
                    val polygonId = mapControl?.addPolygon(PolygonOptions().apply {
                        fillColor = item.fillColor
                        bounds = fence
                        strokeWidth = 0f
                    })
                    fenceIdToPolygonId.put(item.fenceId, polygonId.orEmpty())
                }
            }
        }
    }

    override fun initView() {
        //初始化地图
        AppInitializer.initMapContext(BaseApplication.appContext)
        mapControl = TtMapController(this, findViewById<FrameLayout>(R.id.mapView))
        lifecycle.addObserver(MapViewLifeCycle(mapControl))
        // The load callback is registered before initMapView is called, and locating starts only
        // once the map reports it has loaded.
        mapControl?.registerMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                this@RegionOrderActivity.mapLoaded = true
                locateCurrentPosition()
            }
        })
        mapControl?.initMapView()


        findViewById<MaxHeightRecyclerView>(R.id.region_recycler).adapter = adapter

        // The second appended segment gets its own foreground colour from color_FF3B30.
        findViewById<TextView>(R.id.hint_tv).text = SpanUtils(this)
                .append("选择您要接单的区域，选择后只能接到所选的区域内订单")
                .append("(可多选)").setForegroundColor(ContextCompat.getColor(this, R.color.color_FF3B30))
                .create()
    }

    override fun registerListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The toast and finish run only inside the saveRegions callback, so the page stays
            // open until that callback fires.
            viewModel.saveRegions(adapter.selectedRegions) {
                ToastUtil.show("保存成功")
                finish()
            }
        }
    }

    /**
     * 定位当前的位置
     * */
    private fun locateCurrentPosition() {
        val curPosition = DriverSessionCache.getInstance().location
        // This retries once a second while the page is open, asking for a new location each time,
        // until both a location and the map control exist.
        if (curPosition != null && (mapControl != null)) {
            // Once both exist the camera jumps here, and no further retry is posted.
            mapControl?.moveMapToLocation(curPosition.toLatLon(), true, 10.5f)
        } else if (canContinue()) {
            LocationHelper.getInstance().start()
            GlobalTool.mainHandler.postDelayed({ locateCurrentPosition() }, 1000)
        }
    }

}
