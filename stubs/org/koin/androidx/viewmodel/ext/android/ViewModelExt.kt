// Stand-in for Koin 1.0's org.koin.androidx.viewmodel.ext.android: view models kept by AndroidX's ViewModelProvider, built from their Koin definition.
package org.koin.androidx.viewmodel.ext.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModel(
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { getViewModel(T::class.java, parameters) }

/** The owner's [clazz] view model; the first request builds it from the definition bound to ViewModel. */
fun <T : ViewModel> ViewModelStoreOwner.getViewModel(
    clazz: Class<T>,
    parameters: ParameterDefinition = emptyParameterDefinition()
): T = ViewModelProvider(this, object : ViewModelProvider.Factory {
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
        StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", modelClass.kotlin, null, parameters)) {
            it.canBind(ViewModel::class)
        }
})[clazz]
