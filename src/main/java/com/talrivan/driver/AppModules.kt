/*
 * Declares the app's Koin dependency graph as four modules and exposes them as a list of
 * module-building functions for the app to load. The network module makes one shared LxApi client,
 * and the database module makes one shared AppDatabase and its ExampleDao. The view-model and
 * repository factories pull those singletons from the Koin instance registry each time they build
 * a new object. No definition is eager, so these cross-module lookups run only on the first
 * request, and all four modules must be loaded before anything is resolved.
 */
@file:JvmName("AppModules")

package com.talrivan.driver

import androidx.lifecycle.ViewModel
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.db.ExampleDao
import com.bralevex.library.ApiDns
import com.bralevex.library.ApiInterceptor
import com.bralevex.library.DriverWorkViewModel
import org.koin.core.instance.InstanceRequest
import com.bralevex.library.LxApiViewModel
import com.bralevex.library.LxRepository
import com.bralevex.library.LxServiceViewModel
import org.koin.dsl.context.ModuleDefinition
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.emptyParameterDefinition
import com.bralevex.library.http.base.VenusHttpClientHelper
import org.koin.dsl.module.module
import com.bralevex.library.util.json.MoshiFactory
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

private val apiFactoryModule = module {
    // Factory kind means every resolve builds a fresh view model, while the LxApi it receives is
    // the single instance from networkModule.
    val kind = Kind.Factory
    val apiViewModel = BeanDefinition(
        "", LxApiViewModel::class, kind = kind, isEager = false, allowOverride = false,
        definition = {
            LxApiViewModel(
                koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
            )
        })
    // Only beans added to definitions are registered when the module is loaded.
    definitions.add(apiViewModel)
    // Makes this definition resolvable as a ViewModel as well.
    apiViewModel.bind(ViewModel::class)
    val serviceViewModel = BeanDefinition(
        "", LxServiceViewModel::class, kind = kind, isEager = false, allowOverride = false,
        definition = {
            LxServiceViewModel(
                koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
            )
        })
    definitions.add(serviceViewModel)
    serviceViewModel.bind(ViewModel::class)
    val driverWorkViewModel = BeanDefinition(
        "", DriverWorkViewModel::class, kind = kind, isEager = false, allowOverride = false,
        definition = {
            DriverWorkViewModel(
                koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
            )
        })
    definitions.add(driverWorkViewModel)
    driverWorkViewModel.bind(ViewModel::class)
}

private val repositoryModule = module {
    // Each resolve gives a new LxRepository, but its ExampleDao and LxApi are shared singletons,
    // so all repositories use the same database and client.
    val kind = Kind.Factory
    val repository = BeanDefinition(
        "", LxRepository::class, kind = kind, isEager = false, allowOverride = false,
        definition = {
            LxRepository(
                koinContext.instanceRegistry.resolve<ExampleDao>(
                    InstanceRequest("", ExampleDao::class, null, emptyParameterDefinition())
                ),
                koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
            )
        })
    definitions.add(repository)
}

private val networkModule = module {
    // Single kind: built once on first resolve, then reused by every view model and repository.
    val kind = Kind.Single
    val api = BeanDefinition(
        "", LxApi::class, kind = kind, isEager = false, allowOverride = false,
        definition = {
            VenusHttpClientHelper.instance.getBaseBuilder()
                .addInterceptor(ApiInterceptor())
                .setDispatcherRequests(64, 32)
                .setHttpTimeout(10L, 10L, 10L)
                .setDns(ApiDns.instance)
                .setMoshi(MoshiFactory.build())
                .build()
                .instance(LxApi::class.java)
        })
    definitions.add(api)
}

private val databaseModule = module {
    val kind = Kind.Single
    val database = BeanDefinition(
        "", AppDatabase::class, kind = kind, isEager = false, allowOverride = false,
        definition = { AppDatabase.instance(androidApplication()) })
    definitions.add(database)
    // The DAO is also single and is taken from the registered AppDatabase, so resolving it first
    // creates the database if needed.
    val dao = BeanDefinition(
        "", ExampleDao::class, kind = kind, isEager = false, allowOverride = false,
        definition = {
            koinContext.instanceRegistry.resolve<AppDatabase>(
                InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())
            ).exampleDao()
        })
    definitions.add(dao)
}

private val moduleFactories = arrayOf(
    apiFactoryModule,
    repositoryModule,
    networkModule,
    databaseModule
).asList()

/**
 * Filled once when this file's class is initialised.
 */
val modules: List<Function0<ModuleDefinition>> = copyModules()

/**
 * Each call returns a new mutable list, so changing a returned list never alters moduleFactories.
 */
fun copyModules(): List<Function0<ModuleDefinition>> {
    return mutableListOf<Function0<ModuleDefinition>>().apply {
        addAll(moduleFactories)
    }
}
