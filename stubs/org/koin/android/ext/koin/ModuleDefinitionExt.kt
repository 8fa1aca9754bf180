// Stand-in for koin-android 1.0's org.koin.android.ext.koin.androidApplication.
package org.koin.android.ext.koin

import android.app.Application
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidApplication(): Application =
    koinContext.instanceRegistry.resolve(InstanceRequest("", Application::class, null, emptyParameterDefinition()))
