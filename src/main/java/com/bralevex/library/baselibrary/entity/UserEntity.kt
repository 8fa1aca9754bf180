/*
 * Holds the signed-in driver as the server sends it, with nullable fields and extra title-value
 * pairs. The nested enums name the server's integer status codes.
 */
package com.bralevex.library.baselibrary.entity

/**
 * 登录司机
 */
class UserEntity(
    var uid: String? = null,
    var token: String? = null,
    var driverNo: String? = null,
    var name: String? = null,
    var cityCode: String? = null,
    var cityName: String? = null,
    var carNo: String? = null,
    var idcard: String? = null,
    var auditStatus: Int? = null,
    var driverStatus: Int? = null,
    var userExtension: List<UserExtensionInfo> = emptyList()
) {
    class UserExtensionInfo(var title: String? = null, var value: String? = null)

    /** 出车状态；state 与服务端的 0 收车、1 出车、2 服务中一致 */
    enum class WorkStatus(val state: Int) {
        /**
         * The two negative states lie outside the 0 to 2 range that the server's values use, so
         * they can only be set locally.
         */
        ONLINE(1), OFFLINE(0), ON_SERVICE(2), UNKNOWN_PASSIVE(-1), UNKNOWN_INITIATIVE(-2)
    }

    /** 认证状态 */
    enum class AuthStatus(val state: Int) {
        NO_AUTH(0), AUTH_PROCESSING(1), AUTH_FAIL(3)
    }

    /** 账号状态 */
    enum class DriverStatus(val state: Int) {
        NORMAL(1)
    }
}
