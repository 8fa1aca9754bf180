package com.talrivan.driver

import com.bralevex.library.InstanceRequest
import com.bralevex.library.LxRepository
import com.bralevex.library.baselibrary.crash.CrashUtil
import com.bralevex.library.emptyParameters
import com.bralevex.library.util.storage.SPUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.business.ui.activity.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startRunsTheInitTasksAndTheSplashHandsOnToHome() {
        assertSame(CrashUtil, Thread.getDefaultUncaughtExceptionHandler())
        SPUtil.putString("k", "v")
        assertEquals("v", SPUtil.getString("k"))
        val registry = StandAloneContext.koinContext.instanceRegistry
        assertNotNull(registry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameters())))
        assertNotNull(registry.resolve<LxRepository>(InstanceRequest("", LxRepository::class, null, emptyParameters())))

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // MainActivity is not in the build yet: the router answers that /app/home has no route.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/app/home"))
    }
}
