package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.log.LogUtil
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.SaveRegionsRequest
import com.torsavio.module.basecommon.response.driver.RegionsRes
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

/**
 * 司机所在城市的顺路区域：查询及保存所选区域
 */
class RegionOrderViewModel : ViewModel() {
    private val api: LxApi by lazy {
        StandAloneContext.koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
    }

    fun fetchRegions(onResult: (MutableList<RegionsRes>) -> Unit) {
        LxHttpUtil.exec(api.getRegions(), null, false,
            success = { onResult(it ?: mutableListOf()) },
            failure = { LogUtil.e(it) },
            exception = { ToastUtil.show(it.msg) })
    }

    /** Saves the chosen regions; an error is shown and the page stays. */
    fun saveRegions(regions: List<RegionsRes>, onSaved: () -> Unit) {
        LxHttpUtil.exec(api.saveRegions(SaveRegionsRequest(regions.map { it.fenceId })), null, false,
            success = { onSaved() },
            failure = { ToastUtil.show(it.msg) },
            exception = { ToastUtil.show(it.msg) })
    }
}
