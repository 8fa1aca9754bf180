package com.torsavio.module.basecommon.request

/**
 * 分页查询某类账单，时间为毫秒
 */
class BillListRequest(
    val pageNum: Int,
    val pageSize: Int,
    val types: Array<Int>?,
    val startTime: Long,
    val endTime: Long,
    val type: Int
)
