package com.torsavio.module.business.model.entity

/**
 * 出车请求的结果
 */
data class ResultEntity(val code: Int?, val msg: String?)
