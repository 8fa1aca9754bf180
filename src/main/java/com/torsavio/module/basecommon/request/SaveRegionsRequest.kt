package com.torsavio.module.basecommon.request

/**
 * 保存所选的顺路区域
 */
data class SaveRegionsRequest(val fenceIds: List<Long>)
