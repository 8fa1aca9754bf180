/*
 * Holds the driver app's session state in one lazily created instance reached through getInstance.
 * Most values live only in memory, but bill config, new message and scheduling are written to
 * SPUtil by their save or reset methods and read back by their getters when the in-memory field is
 * null. Work status and user data are passed on to UserCacheModel. Accepting an order sets the
 * status to ON_SERVICE, while going online, going offline or entering the initiative unknown
 * status drops the current order. The security video check and the health rule query run
 * asynchronously and store their results in fields.
 */
package com.bralevex.library

import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.response.driver.TTsConfigResponse
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.BuildInfoCacheModel
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.cache.UserCacheModel
import com.bralevex.library.baselibrary.cos.CosServiceFactory
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.oss.OssServiceManager
import com.bralevex.library.covid.entity.HealthReportRuleBean
import com.bralevex.library.util.storage.SPUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.lifecycle.LifecycleOwner

/**
 * 司机端会话缓存。
 * 运行时数据存于内存（bill_config / new_message / mixed_scheduling 持久化到 SPUtil）。
 */
class DriverSessionCache private constructor() {

    /** 语音配置 */
    var ttsConfig: com.torsavio.module.basecommon.response.driver.TTsConfigResponse? = null
        private set

    /** 当前位置 */
    var location: com.bralevex.library.location.common.entity.VenusLocation? = null

    /** 计费配置（内存缓存 + SPUtil 持久化读取） */
    var billConfig: com.torsavio.module.basecommon.response.wallet.BillConfig? = null
        private set
        get() {
            // When the field is null, the stored copy is read from SPUtil on every access and not
            // kept in the field, so the value is held in memory only after saveBillConfig.
            val cached = field
            if (cached != null) return cached
            return SPUtil.getObject("bill_config", com.torsavio.module.basecommon.response.wallet.BillConfig::class.java)
        }

    /** 当前订单 */
    var order: com.torsavio.module.basecommon.response.order.OrderEntity? = null
        private set

    /** 新消息（懒加载 + SPUtil 持久化） */
    var newMessage: com.torsavio.module.basecommon.entity.NewMessageEntity? = null
        get() {
            // Unlike billConfig, the loaded value is kept in the field, and an empty
            // NewMessageEntity is used when nothing is stored, so this getter never returns null.
            var value = field
            if (value == null) {
                value = SPUtil.getObject("new_message", com.torsavio.module.basecommon.entity.NewMessageEntity::class.java)
                    ?: com.torsavio.module.basecommon.entity.NewMessageEntity()
                field = value
            }
            return value
        }
        private set

    var hasVideo: Boolean = false

    var keepAlive: Boolean = false

    var healthReportPassed: Boolean = false

    /** 健康上报规则是否启用（null 表示尚未查询） */
    var healthRuleEnabled: Boolean? = null

    /** 混排调度配置（内存缓存 + SPUtil 持久化读取） */
    var scheduling: com.torsavio.module.basecommon.entity.SchedulingEntity? = null
        private set
        get() {
            // Works like billConfig: it falls back to the mixed_scheduling entry each time the
            // field is null, without caching the result.
            val cached = field
            if (cached != null) return cached
            return SPUtil.getObject("mixed_scheduling", com.torsavio.module.basecommon.entity.SchedulingEntity::class.java)
        }

    /** 品牌编号（懒加载，去引号） */
    var brandNo: String? = null
        get() {
            // Loaded from build info on the first read and kept in the field after that.
            var value = field
            if (value == null) {
                value = loadBrandNo()
                field = value
            } else if (value == null) {
                value = ""
            }
            return value
        }
        private set

    var onService: Boolean = false

    /** 安全录像是否存在 */
    var videoExists: Boolean = false
        private set

    var enabled: Boolean = true

    /**
     * Every double quote is stripped, so a stored value of "X1" with its quotes yields X1.
     */
    private fun loadBrandNo(): String {
        val raw = BuildInfoCacheModel.getInstance().getBuildInfo("BRAND_NO_PRO")
        return raw.replace("\"", "")
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val instanceHolder: Lazy<DriverSessionCache> = lazy { DriverSessionCache() }

        @JvmStatic
        fun getInstance(): DriverSessionCache = instanceHolder.value
    }

    /** 检查安全录像是否存在（后台协程查询） */
    fun checkVideoExists() {
        // Runs on GlobalScope, so the check is not tied to any lifecycle, and videoExists keeps
        // its previous value until the query finishes.
        GlobalScope.launch {
            try {
                // Tencent COS is used when the common config says so, otherwise the OSS client;
                // both look up the same bucket and the path from getSecurityVideoPath.
                val exists = if (CommonCacheModel.getInstance().getCommonConfig().isUseTencentCloud) {
                    CosServiceFactory.getCosXmlServiceByGetService(BaseApplication.getAppContext())
                        .doesObjectExist("pro-store", getSecurityVideoPath())
                } else {
                    OssServiceManager.getInstance().mOss!!.doesObjectExist("pro-store", getSecurityVideoPath())
                }
                videoExists = exists
            } catch (e: Exception) {
                videoExists = false
            }
        }
    }

    /** 重置用户相关缓存 */
    fun resetUserData() {
        UserCacheModel.getInstance().clearUser()
        // Each reset value is persisted before the field is set, so memory and the SPUtil fallback
        // agree; the order, location and flags are left untouched.
        val newMessageReset = com.torsavio.module.basecommon.entity.NewMessageEntity()
        SPUtil.saveObject("new_message", newMessageReset)
        this.newMessage = newMessageReset

        val schedulingReset = com.torsavio.module.basecommon.entity.SchedulingEntity()
        SPUtil.saveObject("mixed_scheduling", schedulingReset)
        this.scheduling = schedulingReset
    }

    /** 保存用户信息 */
    fun saveUser(user: com.bralevex.library.baselibrary.entity.UserEntity, keepToken: Boolean) {
        UserCacheModel.getInstance().saveUser(user, keepToken)
    }

    /** 接单 */
    fun acceptOrder(orderEntity: com.torsavio.module.basecommon.response.order.OrderEntity) {
        // The order is stored before the status switches to ON_SERVICE.
        order = orderEntity
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.ON_SERVICE)
    }

    fun clearOrder() {
        order = null
    }

    fun getWorkStatus(): UserEntity.WorkStatus {
        return UserCacheModel.getInstance().getWorkStatus()
    }

    fun getMaskedName(): String {
        val name = getUser().name ?: ""
        val len = name.length
        // A missing name counts as empty. Lengths 0 and 1 stay unchanged. Lengths 2 and 3 keep the
        // last character, so "AB" becomes "*B" and "ABC" becomes "**C". Longer names keep the last
        // two, so "ABCDE" becomes "**DE".
        val masked = if (len == 0 || len == 1) {
            name!!
        } else if (len == 2) {
            "*${name!!.substring(1)}"
        } else if (len == 3) {
            "**${name!!.substring(2)}"
        } else if (len == 4) {
            "**${name!!.substring(2)}"
        } else {
            "**${name?.substring(name.length - 2)}"
        }
        return masked
    }

    fun getUser(): UserEntity = UserCacheModel.getInstance().getUser()

    fun updateOrderRemaining(remainDistance: Int, remainTime: Int, endLon: String?, endLat: String?) {
        // Each assignment is skipped when no order is held.
        order?.remainDistance = remainDistance
        order?.remainTime = remainTime
        order?.endLon = endLon
        order?.endLat = endLat
    }

    fun saveTtsConfig(content: TTsConfigResponse) {
        ttsConfig = content
    }

    fun isStagingEnv(): Boolean {
        // Only a stored value of 2 counts; when nothing is stored, the default 9 makes this false.
        return SPUtil.getInt("env", 9) == 2
    }

    fun getSecurityVideoPath(): String {
        // Built from brandNo and the user's cityCode, so brand B1 in city 310 gives
        // security_video/B1/310/1.mp4; a null cityCode appears as the text null.
        return "security_video/${brandNo}/${getUser().cityCode}/1.mp4"
    }

    fun checkHealthReportRule(
        api: LxApi,
        owner: LifecycleOwner?,
        onPassed: (() -> Unit)?,
        onNotPassed: (() -> Unit)?,
    ) {
        // The result is cached in the singleton. If the query fails, onNotPassed runs, the flag
        // stays null and the next call queries again.
        if (getInstance().healthRuleEnabled == null) {
            LxHttpUtil.exec<HealthReportRuleBean>(api.queryHealthReportRule(), owner, { resp ->
                getInstance().healthRuleEnabled = resp?.enable == true
                if (resp?.enable == true) onPassed?.invoke() else onNotPassed?.invoke()
            }, { onNotPassed?.invoke() }, { onNotPassed?.invoke() })
        } else if (getInstance().healthRuleEnabled == true) {
            onPassed?.invoke()
        } else {
            onNotPassed?.invoke()
        }
    }

    fun saveBillConfig(billConfig: BillConfig) {
        // Persisted first, so the getter's fallback and the field hold the same config.
        SPUtil.saveObject("bill_config", billConfig)
        this.billConfig = billConfig
    }

    fun goOnline() {
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.ONLINE)
        // Going online or offline drops the in-memory order but keeps location and configs.
        order = null
    }

    fun goOffline() {
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.OFFLINE)
        order = null
    }

    fun isLogin(): Boolean {
        return UserCacheModel.getInstance().isLogin()
    }

    fun setUnknownPassiveStatus() {
        // Unlike setUnknownInitiativeStatus, this keeps the current order.
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.UNKNOWN_PASSIVE)
    }

    fun setUnknownInitiativeStatus() {
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.UNKNOWN_INITIATIVE)
        order = null
    }

    fun clearLocation() {
        location = null
    }

    fun saveScheduling(scheduling: SchedulingEntity) {
        SPUtil.saveObject("mixed_scheduling", scheduling)
        this.scheduling = scheduling
    }
}
