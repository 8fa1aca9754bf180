/*
 * Lets fragments resolve LxApi from the global Koin registry.
 */
package com.torsavio.module.basecommon.base

import androidx.fragment.app.Fragment
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import com.torsavio.module.basecommon.LxApi
import org.koin.standalone.StandAloneContext

/**
 * A fragment with the app's LxApi from Koin.
 */
abstract class BaseKoinFragment : Fragment() {

    /**
     * Unlike the activity's lazy api, each call resolves again, so Koin must already be started.
     */
    fun getKoinScope(): LxApi =
        StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
}
