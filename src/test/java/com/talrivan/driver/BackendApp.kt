package com.talrivan.driver

import android.util.Base64
import com.bralevex.library.baselibrary.cache.UserCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.util.json.MoshiFactory
import com.bralevex.library.util.storage.SPUtil
import standin.backend.BackendState
import standin.backend.HttpBackend
import standin.backend.TcpServer

/**
 * The app as the start command and the tests run it: before MarsApplication's tasks run, the
 * backend stand-in is started with one driver, the app's settings point at it (env_api_host) and
 * that driver's session is stored as a previous login leaves it.
 */
class BackendApp : MarsApplication() {

    override fun onCreate() {
        backend = HttpBackend().start()
        driver = backend.state.addDriver(
            BackendState.Driver("10001", "token-10001", "张师傅", cityCode = "310100", cityName = "上海市", carNo = "沪A12345")
        )
        tcp = TcpServer().apply { addDriver(driver.uid, driver.token) }
        val tcpPort = tcp.start()
        val user = UserEntity(
            uid = driver.uid, token = driver.token, driverNo = driver.driverNo, name = driver.name,
            cityCode = driver.cityCode, cityName = driver.cityName, carNo = driver.carNo,
            auditStatus = driver.auditStatus, driverStatus = driver.driverStatus
        )
        val session = MoshiFactory.build().adapter(UserEntity::class.java).toJson(user)
        val stored = String(Base64.encode(session.toByteArray(), Base64.DEFAULT))
        getSharedPreferences(packageName, MODE_PRIVATE).edit()
            .putString(EnvConfigManager.KEY_API_HOST, backend.url)
            .putString(UserCacheModel.KEY_USER, stored)
            .putString(EnvConfigManager.KEY_TCP_HOST, "localhost")
            .putInt(EnvConfigManager.KEY_TCP_PORT, tcpPort)
            .commit()
        // SPUtil keeps the preferences of the first Application of this JVM: a later test's app
        // starts from the same empty settings through it.
        runCatching {
            SPUtil.clear()
            SPUtil.putString(EnvConfigManager.KEY_API_HOST, backend.url)
            SPUtil.putString(UserCacheModel.KEY_USER, stored)
            SPUtil.putString(EnvConfigManager.KEY_TCP_HOST, "localhost")
            SPUtil.putInt(EnvConfigManager.KEY_TCP_PORT, tcpPort)
        }
        super.onCreate()
    }

    override fun onTerminate() {
        backend.stop()
        tcp.stop()
        super.onTerminate()
    }

    companion object {
        lateinit var backend: HttpBackend
        lateinit var tcp: TcpServer
        lateinit var driver: BackendState.Driver
    }
}
