/*
 * Carries one order's bill as the server sends it. Every field is nullable or has a default, so a
 * missing key leaves null, false or the default service-fee label. The nested Fee type groups one
 * pricing item's amounts and labels, and four top-level fields hold one each: start fare,
 * distance, time and long distance. Each surcharge comes as three parallel amounts: plain, altered
 * and refunded. The only logic is hasRefunded, which reads the refunded flag.
 */
package com.torsavio.module.basecommon.response.order

import java.math.BigDecimal

/**
 * 订单账单明细（元）：一口价单只有封顶价 orderCapFee，实时计价单按起步价、里程费、时长费、远途费分项；
 * 高速、路桥、停车、服务费为附加费；altered* 为调整额（正为增加、负为扣减），refunded* 为退款额，
 * 只在 refunded 为 true 时展示；spendTotal 为实际里程（公里），deductRate 为抽成比例（百分数）
 */
data class BillDetail(
    val operatedType: Int? = null,
    val operatedTypeShow: String? = null,
    val driverTotalAmount: BigDecimal? = null,
    val totalAmount: BigDecimal? = null,
    val surchargeFee: BigDecimal? = null,
    val spendTotal: BigDecimal? = null,
    val deductRate: BigDecimal? = null,
    val isOneTimePrice: Boolean = false,
    val isShowCommissionFree: Boolean = false,
    val orderCapFee: BigDecimal? = null,
    val startFare: Fee? = null,
    val distanceFee: Fee? = null,
    val timeFee: Fee? = null,
    val longDistanceFee: Fee? = null,
    val highSpeedFare: BigDecimal? = null,
    val alteredHighSpeedFare: BigDecimal? = null,
    val refundedHighSpeedFare: BigDecimal? = null,
    val roadFare: BigDecimal? = null,
    val alteredRoadFare: BigDecimal? = null,
    val refundedRoadFare: BigDecimal? = null,
    val parkingFare: BigDecimal? = null,
    val alteredParkingFare: BigDecimal? = null,
    val refundedParkingFare: BigDecimal? = null,
    val serviceFare: BigDecimal? = null,
    val alteredServiceFare: BigDecimal? = null,
    val refundedServiceFare: BigDecimal? = null,
    val serviceFeeName: String = "服务费",
    val refunded: Boolean = false
) {
    /**
     * Returns the refunded field as it is. When the server leaves the key out it is false by
     * default, so a bill without the key counts as not refunded.
     */
    fun hasRefunded(): Boolean = refunded

    /**
     * 一项计价费用：price 为计价金额（空则不展示该项），invariablePrice 为展示金额；
     * 里程费、时长费带 spendTotal（总里程/总时长）、startMile / startMinute（起步里程/时长）与 spendDetail（计费部分），
     * 远途费带 longDistanceMileage 与说明 longDistanceFareShow，起步价带说明 startFareShow
     */
    data class Fee(
        val price: BigDecimal? = null,
        val invariablePrice: BigDecimal? = null,
        val alteredPrice: BigDecimal? = null,
        val refundedPrice: BigDecimal? = null,
        val startFareShow: String? = null,
        val spendTotal: BigDecimal? = null,
        val startMile: BigDecimal? = null,
        val startMinute: BigDecimal? = null,
        val spendDetail: BigDecimal? = null,
        val longDistanceMileage: BigDecimal? = null,
        val longDistanceFareShow: String? = null
    )
}
