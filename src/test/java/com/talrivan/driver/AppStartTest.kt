/*
 * Checks that the manifest's application has done its startup work under Robolectric: CrashUtil is
 * the default uncaught-exception handler, SPUtil can store and read a value, and LxApi and
 * LxRepository resolve from the Koin standalone context. It then launches SplashActivity with an
 * r_url extra and expects the splash to start MainActivity carrying the same r_url.
 */
package com.talrivan.driver

import android.content.Intent
import org.koin.core.instance.InstanceRequest
import com.bralevex.library.LxRepository
import com.bralevex.library.baselibrary.crash.CrashUtil
import org.koin.core.parameter.emptyParameterDefinition
import com.bralevex.library.util.storage.SPUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.activity.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startRunsTheInitTasksAndTheSplashHandsOnToHome() {
        // assertSame compares references, so the handler must be the CrashUtil object itself and
        // not something wrapping it.
        assertSame(CrashUtil, Thread.getDefaultUncaughtExceptionHandler())
        SPUtil.putString("k", "v")
        assertEquals("v", SPUtil.getString("k"))
        val registry = StandAloneContext.koinContext.instanceRegistry
        // Resolves directly through the instance registry, with an empty name and an empty
        // parameter definition, so only a plain LxApi definition is looked up.
        assertNotNull(registry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition())))
        assertNotNull(registry.resolve<LxRepository>(InstanceRequest("", LxRepository::class, null, emptyParameterDefinition())))

        val launch = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("r_url", "u")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Two seconds of main-looper time let a delayed start posted by the splash run; until it
        // does, nextStartedActivity would be null.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals("u", home.getStringExtra("r_url"))
    }
}
