package com.torsavio.module.basecommon.response.wallet

/**
 * 账单列表的一行
 */
class BillDaily
