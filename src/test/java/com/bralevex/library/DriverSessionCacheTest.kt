package com.bralevex.library

import com.bralevex.library.baselibrary.entity.UserEntity
import com.talrivan.driver.BackendApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class DriverSessionCacheTest {

    @Test
    fun driverInfoWithoutTokenKeepsTheSessionToken() {
        DriverSessionCache.getInstance().saveUser2(UserEntity(uid = BackendApp.driver.uid, name = "李师傅"), false)
        val user = DriverSessionCache.getInstance().getUser2()
        assertEquals("李师傅", user.name)
        assertEquals(BackendApp.driver.token, user.token)
    }
}
