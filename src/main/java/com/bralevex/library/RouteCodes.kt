package com.bralevex.library

/**
 * The app codes that system messages and home tools carry, each with the string key that names it.
 */
object RouteCodes {
    fun web() = 100 to "web"
    fun orderDetail() = 101 to "order_detail"
    fun withdrawDetail() = 102 to "withdraw_detail"
    fun walletHome() = 103 to "wallet_home"
    fun walletDetail() = 104 to "wallet_detail"
    fun selfTest() = 105 to "self_test"
    fun orderDetailById() = 106 to "order_detail_by_id"
    fun unsupported() = 107 to "unsupported"
    fun copyText() = 108 to "copy_text"
    fun activityList() = 109 to "activity_list"
    fun personAccount() = 110 to "person_account"
    fun personUser() = 111 to "person_user"
    fun silent() = 112 to "silent"
    fun ignored() = 113 to "ignored"
    fun reportDetail() = 114 to "report_detail"
    fun skip() = 115 to "skip"
    fun integral() = 116 to "integral"
    fun appealDetail() = 117 to "appeal_detail"
    fun splashUrl() = 118 to "splash_url"
    fun heatOverlay() = 119 to "heat_overlay"
    fun action() = 120 to "action"
    fun appealOrder() = 121 to "appeal_order"
    fun appealOrderDetail() = 122 to "appeal_order_detail"
    fun appHome() = 123 to "app_home"
}
