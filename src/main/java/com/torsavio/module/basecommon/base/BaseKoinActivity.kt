/*
 * Gives each subclass screen one LxApi, resolved from the global Koin registry on first use of api
 * or getRepository().
 */
package com.torsavio.module.basecommon.base

import org.koin.core.instance.InstanceRequest
import com.bralevex.library.baselibrary.base.SkioActivity
import org.koin.core.parameter.emptyParameterDefinition
import com.torsavio.module.basecommon.LxApi
import org.koin.standalone.StandAloneContext

/**
 * The screen template with the app's LxApi from Koin.
 */
abstract class BaseKoinActivity : SkioActivity() {

    /**
     * Lazy, so Koin must be started before first access; the value resolved then is kept for this
     * screen.
     */
    val api: LxApi by lazy {
        StandAloneContext.koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
    }

    fun getRepository(): LxApi = api
}
