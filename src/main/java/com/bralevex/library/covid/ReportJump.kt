/*
 * Routes to the health-report screens through JumpUtil.gotoPath. The edit screen gets again,
 * brandName and uid as extras, and uid may be null.
 */
package com.bralevex.library.covid

import com.bralevex.library.baselibrary.utils.JumpUtil

/** 健康打卡页面的路由 */
const val PATH_REPORT_EDIT = "/covid/report/edit"
const val PATH_REPORT_RESULT = "/covid/report/result"

/** 健康打卡填写页：again 为重新填写 */
fun JumpUtil.gotoReportEdit(again: Boolean, brandName: String, uid: String?) =
    gotoPath(PATH_REPORT_EDIT, extras = mapOf("again" to again, "brandName" to brandName, "uid" to uid))

/** 健康打卡结果页 */
fun JumpUtil.gotoReportResult() = gotoPath(PATH_REPORT_RESULT)
