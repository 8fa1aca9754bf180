// Stand-in for koin-android 1.0's org.koin.android.ext.android.startKoin: starts Koin with the
// Application declared as a Single, as androidApplication() reads it.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.module.Module
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext

fun ComponentCallbacks.startKoin(androidContext: Application, modules: List<Module>) {
    val applicationModule = module { definitions.add(BeanDefinition(clazz = Application::class) { androidContext }) }
    StandAloneContext.startKoin(listOf(applicationModule) + modules)
}
