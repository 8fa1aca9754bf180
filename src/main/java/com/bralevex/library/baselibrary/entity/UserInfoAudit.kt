package com.bralevex.library.baselibrary.entity

/**
 * 司机资料审核结果（EventBus）：2 关闭当前页，3、4 去完善个人资料
 */
class UserInfoAudit(val status: Int)
