/*
 * Sends real LxApi calls through LxHttpUtil.exec to the backend that BackendApp runs, with LxApi
 * resolved from the Koin standalone context. The tests check a successful result, a rejected token
 * that ends in TOKEN_EXPIRED with one TokenExpiredEvent, and an unreachable server that ends in a
 * VenusHttpError.
 */
package com.bralevex.library.baselibrary.http

import org.koin.core.instance.InstanceRequest
import com.bralevex.library.baselibrary.event.TokenExpiredEvent
import org.koin.core.parameter.emptyParameterDefinition
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.talrivan.driver.BackendApp
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.entity.SchedulingEntity
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class LxHttpUtilTest {
    private val api: LxApi = StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
    private var result: Any? = null
    private val expired = mutableListOf<TokenExpiredEvent>()

    @Subscribe
    fun onTokenExpired(event: TokenExpiredEvent) {
        expired.add(event)
    }

    private fun <T> run(obs: Observable<HttpResult<T>>) {
        // Whichever callback fires stores its value in result. Null success data is stored as "no
        // data", so a non-null result always means the call finished.
        LxHttpUtil.exec(obs, null, { result = it ?: "no data" }, { result = it }, { result = it })
        // Idles the main looper up to 200 times, 20 ms apart (about 4 s), and returns as soon as a
        // result arrives.
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (result != null) return
            Thread.sleep(20)
        }
    }

    @Test
    fun theSessionTokenIsSentAndAnExpiredOneEndsInTokenExpired() {
        run(api.getDriverSchedulingInfo())
        assertEquals(0, (result as SchedulingEntity).alertState)

        // A token the backend does not recognise must make the same call end in TOKEN_EXPIRED.
        BackendApp.driver.token = "token-of-another-login"
        // The test subscribes only around the second call, so expired counts events from that call
        // alone.
        EventBus.getDefault().register(this)
        result = null
        run(api.getDriverSchedulingInfo())
        assertEquals(HttpResult.TOKEN_EXPIRED, (result as VenusApiException).code)
        assertEquals(1, expired.size)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun anUnreachableServerIsAnHttpError() {
        BackendApp.backend.stop()
        run(api.getDriverSchedulingInfo())
        // With the server stopped, the failure carries no HTTP error code.
        assertNull((result as VenusHttpError).errorCode)
    }
}
