package com.torsavio.module.basecommon.response.driver

/**
 * 首页工具；appCode 决定打开方式，skipId 为链接或页面
 */
class QueryToolsResponse(
    var title: String? = null,
    var icon: String? = null,
    var skipId: String? = null,
    var appCode: Int? = null
)
