/*
 * Checks DriverSessionCache against BackendApp's backend. Saving a user without a token keeps the
 * session's token. With healthRuleEnabled cleared, checkHealthReportRule calls its fail callback
 * on each of two calls.
 */
package com.bralevex.library

import com.bralevex.library.baselibrary.entity.UserEntity
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitUntil
import com.torsavio.module.basecommon.LxApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class DriverSessionCacheTest {

    @Test
    fun driverInfoWithoutTokenKeepsTheSessionToken() {
        // This UserEntity has no token, yet the user read back must still carry
        // BackendApp.driver.token.
        DriverSessionCache.getInstance().saveUser(UserEntity(uid = BackendApp.driver.uid, name = "李师傅"), false)
        val user = DriverSessionCache.getInstance().getUser()
        assertEquals("李师傅", user.name)
        assertEquals(BackendApp.driver.token, user.token)
    }

    @Test
    fun aHealthRuleTheServerHasOffIsNotPassedFromTheFirstCheckOn() {
        val api: LxApi = StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
        DriverSessionCache.getInstance().healthRuleEnabled = null
        val passed = mutableListOf<Boolean>()
        // waitUntil blocks until call n has reported, so the second check starts only after the
        // first has finished and cached whatever it got.
        repeat(2) { n ->
            DriverSessionCache.getInstance().checkHealthReportRule(api, null, { passed.add(true) }, { passed.add(false) })
            waitUntil { passed.size > n }
        }
        assertEquals(listOf(false, false), passed)
    }
}
