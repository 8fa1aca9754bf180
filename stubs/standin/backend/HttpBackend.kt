// Stand-in for the app's HTTP server: answers LxApi's and IntegralApi's paths on loopback from BackendState.
package standin.backend

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class HttpBackend(val state: BackendState = BackendState()) {
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private var server: HttpServer? = null

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:41234/ */
    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(): HttpBackend {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private class Answer(val code: Int, val msg: String, val data: Any?)

    private fun ok(data: Any? = null) = Answer(200, "ok", data)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        if (path.startsWith("storage/")) return serveObject(exchange, path.removePrefix("storage/"))
        val query = exchange.requestURI.rawQuery?.split('&')?.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        } ?: emptyMap()
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            .takeIf { it.isNotBlank() }?.let { json.fromJson(it) as? Map<*, *> } ?: emptyMap<Any, Any>()
        val driver = state.driverByToken(exchange.requestHeaders.getFirst("token"))
        val answer = if (driver == null) Answer(401, "登录已失效，请重新登录", null) else route(path, driver, query, body)
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val bytes = json.toJson(mapOf("code" to answer.code, "msg" to answer.msg, "data" to answer.data)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(path: String, d: BackendState.Driver, query: Map<String, String>, body: Map<*, *>): Answer? {
        val now = System.currentTimeMillis()
        return when (path) {
            "driver/work/start" -> {
                val code = d.healthReportCode
                when {
                    code != null -> Answer(code, "请完成今日健康打卡", null)
                    else -> { d.lastPosition = body; state.startWork(d, now); ok() }
                }
            }
            "driver/work/stop" -> { d.lastPosition = body; state.stopWork(d, now); ok() }
            "driver/work/status" -> {
                val order = state.activeOrder(d)
                ok(mapOf("status" to if (order != null) 2 else d.workStatus, "orderNo" to order?.orderNo, "orderStatus" to order?.status))
            }
            "driver/order/current" -> ok(state.activeOrder(d)?.let { order(it) })
            "driver/info" -> ok(driverInfo(d))
            "driver/scheduling" -> ok(mapOf("alertState" to d.schedulingAlertState))
            "driver/scheduling/agree" -> { d.schedulingAlertState = 0; ok() }
            "driver/protocol" -> ok(d.protocols.mapKeys { it.key.toString() }.mapValues { (id, p) ->
                mapOf("protocolId" to id.toInt(), "title" to p.first, "url" to "${url}protocol/$id", "granted" to p.second)
            })
            "driver/health/rule" -> ok(mapOf("enable" to d.healthRuleEnabled))
            "driver/tired" -> ok(mapOf("tired" to (d.tiredMessage != null), "alertMessage" to d.tiredMessage))
            "driver/tts/config" -> ok(mapOf("driverOut" to state.ttsDriverOut, "poeDriverOut" to state.ttsPoeDriverOut))
            "driver/navigation/state" -> ok(mapOf("otherNevigationSwitchEnable" to (query["cityCode"] !in state.navigationDisabledCities)))
            "driver/client" -> { d.clientId = body["clientId"] as? String; ok() }
            "driver/photos" -> ok(mapOf("photos" to d.certificates.filter { it.first == query["type"] }.map { (_, title, keys) ->
                mapOf("title" to title, "items" to keys.filter { state.objects.containsKey(it) }.map { mapOf("url" to "${url}storage/$it") })
            }))
            "driver/regions" -> ok(state.regions.filter { it.cityCode == d.cityCode }.map { r ->
                mapOf("fenceId" to r.fenceId, "fenceName" to r.name, "chosenFlag" to if (r.fenceId in d.chosenRegions) 1 else 0,
                    "fence" to r.fence.joinToString(";") { "${it.second},${it.first}" })
            })
            "driver/regions/save" -> {
                val ids = (body["fenceIds"] as? List<*>).orEmpty().map { (it as Double).toLong() }.toSet()
                val city = state.regions.filter { it.cityCode == d.cityCode }.map { it.fenceId }
                if (!city.containsAll(ids)) return Answer(400, "区域不存在", null)
                d.chosenRegions.retainAll(ids)
                d.chosenRegions.addAll(ids)
                ok()
            }
            "driver/face/state" -> ok(mapOf(
                "inPenalty" to (d.penaltyMessage != null), "msg" to d.penaltyMessage,
                "needVerify" to d.faceNeedVerify, "faceAuthorized" to d.faceAuthorized
            ))
            "driver/face/token" -> ok(mapOf("bizToken" to UUID.randomUUID().toString().also { d.faceBizToken = it }))
            "driver/face/verify" -> {
                val passed = d.faceBizToken != null && body["bizToken"] == d.faceBizToken
                if (passed) d.faceNeedVerify = false
                ok(mapOf("passed" to passed))
            }
            "driver/summary/today" -> state.todaySummary(d, now).let { (count, amount, hours) ->
                ok(mapOf("orderCount" to count, "amount" to amount.toPlainString(), "time" to hours.toPlainString()))
            }
            "home/tools" -> ok(state.tools.map { mapOf("title" to it.title, "icon" to it.icon, "skipId" to it.skipId, "appCode" to it.appCode) })
            "home/ads" -> ok(mapOf("adList" to state.ads.filter { it.position.toString() == query["position"] }.map {
                mapOf("id" to it.id, "imageUrl" to it.imageUrl, "linkUrl" to it.linkUrl, "title" to it.title)
            }))
            "message/list" -> {
                val page = query["page"]?.toIntOrNull() ?: 1
                val size = query["size"]?.toIntOrNull() ?: 20
                val sorted = state.messages.sortedByDescending { it.date }
                ok(mapOf("total" to sorted.size, "list" to sorted.drop((page - 1) * size).take(size).map {
                    mapOf("id" to it.id, "msgContent" to it.content, "msgDate" to it.date, "isRead" to it.read, "appCode" to it.appCode, "skipId" to it.skipId)
                }))
            }
            "app/version" -> ok(mapOf(
                "versionCode" to state.appVersionCode, "versionName" to state.appVersionName,
                "downloadUrl" to state.appDownloadUrl, "forceUpdate" to state.appForceUpdate
            ))
            "config/common" -> ok(mapOf(
                "brandName" to state.brandName, "supportPhone" to state.supportPhone,
                "completeInfo" to state.completeInfo, "cloudType" to state.cloudType
            ))
            "config/sts" -> ok(mapOf(
                "endpoint" to "${url}storage", "bucketName" to state.bucketName,
                "accessKeyId" to d.uid, "accessKeySecret" to d.token, "securityToken" to d.token
            ))
            "wallet/bill/daily" -> {
                val day = query["dayDate"]?.let { runCatching { java.text.SimpleDateFormat("yyyy-MM-dd").parse(it) }.getOrNull() }
                    ?: return Answer(400, "日期格式不正确", null)
                ok(billDaily(state.finishedOn(d, day.time)))
            }
            "wallet/bill/config" -> ok(mapOf("transactionsType" to mapOf("income" to state.incomeTypes, "expend" to state.expendTypes).mapValues { (_, types) ->
                types.map { (type, name) -> mapOf("type" to type, "name" to name) }
            }))
            "wallet/bill/list" -> ok(billList(state.walletBills(d), body))
            "wallet/withdraw/info" -> state.withdrawals.firstOrNull { it.driverUid == d.uid && it.no == query["withdrawNo"] }?.let {
                ok(mapOf("withdrawNo" to it.no, "amount" to it.amount, "status" to it.status, "applyTime" to it.applyTime,
                    "handleTime" to it.handleTime, "finishTime" to it.finishTime, "failReason" to it.failReason))
            } ?: Answer(400, "提现记录不存在", null)
            "integral/driver/info" -> ok(mapOf("points" to (state.points[d.uid] ?: 0L), "pointsStoreUrl" to state.pointsStoreUrl))
            "order/relay/wait" -> ok(state.relayOrder(d)?.let { order(it) })
            "order/relay/cancel" -> orderStep(state.relayOrder(d)?.takeIf { it.orderNo == body["orderNo"] }, 1..4) {
                it.status = BackendState.ORDER_CANCELLED
                null
            }
            else -> if (path.startsWith("order/")) orderRoute(path, state.order(d, query["orderNo"] ?: body["orderNo"] as? String), query, body, now) else null
        }
    }

    private fun error(msg: String) = Answer(ORDER_STATE_ERROR, msg, null)

    /** Runs [step] on [o] when its status is in [from]; any other status is refused. */
    private fun orderStep(o: BackendState.Order?, from: IntRange, step: (BackendState.Order) -> Answer?): Answer = when {
        o == null -> error("订单不存在")
        o.status !in from -> error("订单状态已变化，请刷新")
        else -> step(o) ?: ok()
    }

    /** Moves [o] from [from] to [to] at the reported position; farther than the point allows, flag 1 must confirm it. */
    private fun move(o: BackendState.Order?, from: Int, to: Int, body: Map<*, *>, query: Map<String, String>, lat: Double?, lon: Double?, farMsg: String) =
        orderStep(o, from..from) {
            val here = (body["latitude"] as? Double)?.let { la -> (body["longitude"] as? Double)?.let { la to it } }
                ?: return@orderStep error("未获取到定位")
            if (query["flag"] != "1" && lat != null && lon != null && state.metres(here.first, here.second, lat, lon) > state.confirmDistance) {
                return@orderStep Answer(CONFIRM_FAR, farMsg, null)
            }
            it.positions.add(here)
            it.status = to
            null
        }

    private fun orderRoute(path: String, o: BackendState.Order?, query: Map<String, String>, body: Map<*, *>, now: Long): Answer? = when (path) {
        "order/detail" -> orderStep(o, 0..Int.MAX_VALUE) { ok(orderDetail(it)) }
        "order/status" -> orderStep(o, 0..Int.MAX_VALUE) { ok(it.status) }
        "order/arrive/start" -> move(o, 1, 2, body, query, o?.startLat, o?.startLon, "您距离上车点较远").also {
            if (it.code == 200) o!!.arrivedAt = now
        }
        "order/passenger/verify" -> orderStep(o, 2..2) {
            if (it.passengerMobile.takeLast(4) != query["phoneTail"]) return@orderStep error("手机尾号不正确")
            it.passengerVerified = true
            null
        }
        "order/passenger/pickup" ->
            if (o?.status == 2 && !o.passengerVerified) error("请先核对乘客手机尾号") else move(o, 2, 3, body, query, null, null, "")
        "order/arrive/end" -> move(o, 3, 4, body, query, o?.endLat, o?.endLon, "您距离目的地较远")
        "order/bill/send" -> orderStep(o, 4..4) {
            it.extraFees = listOf("highSpeedFare", "roadFare", "parkingFare", "otherFare").map { name -> (body[name] as? String)?.toLongOrNull() ?: 0L }
            it.amount = state.bill(it).driverTotal
            it.status = BackendState.ORDER_FINISHED
            it.finishedAt = now
            null
        }
        "order/bill/detail" -> orderStep(o, 4..BackendState.ORDER_FINISHED) { ok(billDetail(it)) }
        "order/fee/real" -> orderStep(o, 3..BackendState.ORDER_FINISHED) { ok(mapOf("driverTotalAmount" to state.bill(it).driverTotal.toPlainString())) }
        "order/platform/pay" -> orderStep(o, 1..4) { it.platformPayRequests++; null }
        "order/platform/pay/need" -> orderStep(o, 1..4) {
            ok(mapOf("amount" to it.paidAmount.toPlainString(), "planTotalAmount" to state.bill(it).total.toPlainString()))
        }
        "order/cancel" -> orderStep(o, 1..2) { it.status = BackendState.ORDER_CANCELLED; null }
        "order/cancel/unaccountable" -> orderStep(o, 2..2) {
            val waited = (now - (it.arrivedAt ?: now)) / 1000
            if (!state.cancelRuleEnabled || waited < state.maxWaitingTime * 60L) return@orderStep error("等待未超过${state.maxWaitingTime}分钟，不能无责取消")
            it.status = BackendState.ORDER_CANCELLED
            null
        }
        "order/reject" -> orderStep(o, 1..1) { it.status = BackendState.ORDER_CANCELLED; null }
        "order/cancel/rule" -> orderStep(o, 0..Int.MAX_VALUE) {
            val on = if (state.cancelRuleEnabled) 1 else 0
            ok(mapOf("enable" to on, "unaccountable" to on, "unaccountableRule" to mapOf(
                "maxWaitingDistance" to state.maxWaitingDistance, "maxWaitingTime" to state.maxWaitingTime)))
        }
        "order/im/preview" -> orderStep(o, 0..Int.MAX_VALUE) { ok(mapOf("isShow" to (it.status in 1..3), "unReadCount" to it.unreadChat)) }
        "order/im/list" -> orderStep(o, 0..Int.MAX_VALUE) {
            it.unreadChat = 0
            val last = it.chat.indexOfFirst { m -> m.id == body["messageId"] }
            ok(it.chat.drop(last + 1).map { m ->
                mapOf("messageId" to m.id, "senderType" to if (m.fromDriver) 2 else 1, "msgContent" to m.content,
                    "msgSendTimestamp" to m.time, "msgRevokeTimestamp" to m.revokedAt)
            })
        }
        "order/im/detail" -> orderStep(o, 0..Int.MAX_VALUE) {
            val open = it.status != BackendState.ORDER_FINISHED && it.status != BackendState.ORDER_CANCELLED
            ok(mapOf("orderNo" to it.orderNo, "providerNo" to it.providerNo, "inputStatus" to if (open) 1 else 0))
        }
        "order/im/send" -> orderStep(o, 1..4) {
            state.addChat(it, true, body["msgContent"] as? String ?: "", (body["msgSendTimestamp"] as? Double)?.toLong() ?: now)
            null
        }
        "order/im/revoke" -> orderStep(o, 0..Int.MAX_VALUE) {
            val revoked = it.chat.filter { m -> m.id in (body["messageIdList"] as? List<*>).orEmpty() }
            if (revoked.any { m -> !m.fromDriver }) return@orderStep error("只能撤回自己发送的消息")
            revoked.forEach { m -> m.revokedAt = now }
            null
        }
        "order/route/upload" -> orderStep(o, 1..4) {
            val type = (body["type"] as? Double)?.toInt() ?: 0
            (body["routes"] as? List<*>).orEmpty().forEach { route -> it.routes.add(type to (route as? List<*>).orEmpty()) }
            // the route to the modified destination has arrived
            if (type == 3) it.modifiedDestination = false
            null
        }
        else -> null
    }

    private fun orderDetail(o: BackendState.Order) = mapOf(
        "orderNo" to o.orderNo, "orderStatus" to o.status, "orderStatusShow" to STATUS_SHOW[o.status],
        "orderBelongTime" to o.belongTime.toString(), "providerNo" to o.providerNo,
        "startLat" to o.startLat?.toString(), "startLon" to o.startLon?.toString(),
        "endLat" to o.endLat?.toString(), "endLon" to o.endLon?.toString(),
        "startAddr" to o.startAddr, "endAddr" to o.endAddr, "distance" to o.distance,
        "passengerName" to o.passengerName, "passengerMobile" to o.passengerMobile,
        "isOneTimePrice" to o.oneTimePrice, "advance" to o.advance, "predictDistance" to o.distance,
        "isModifyDestination" to o.modifiedDestination, "driverArriveTime" to o.arrivedAt?.toString()
    )

    private fun billDetail(o: BackendState.Order) = state.bill(o).let { b ->
        mapOf(
            "driverTotalAmount" to b.driverTotal.toPlainString(), "totalAmount" to b.total.toPlainString(),
            "surchargeFee" to (b.total - b.fare).toPlainString(), "spendTotal" to b.km.toPlainString(),
            "deductRate" to state.deductRate.toPlainString(), "isOneTimePrice" to o.oneTimePrice,
            "orderCapFee" to if (o.oneTimePrice) b.fare.toPlainString() else null,
            "startFare" to mapOf("price" to b.startFare.toPlainString(), "invariablePrice" to b.startFare.toPlainString(),
                "startFareShow" to "起步价（含${state.startKm}公里）"),
            "distanceFee" to mapOf("price" to b.distanceFare.toPlainString(), "invariablePrice" to b.distanceFare.toPlainString(),
                "spendTotal" to b.km.toPlainString(), "startMile" to state.startKm.toPlainString(),
                "spendDetail" to (b.km - state.startKm).max(java.math.BigDecimal.ZERO).toPlainString()),
            "highSpeedFare" to b.extras[0].toPlainString(), "roadFare" to b.extras[1].toPlainString(),
            "parkingFare" to b.extras[2].toPlainString(), "serviceFare" to b.extras[3].toPlainString(),
            "serviceFeeName" to "其他费用"
        )
    }

    private companion object {
        const val ORDER_STATE_ERROR = 1000001
        /** the app asks the driver to confirm and repeats the step with flag 1 */
        const val CONFIRM_FAR = 1000019
        val STATUS_SHOW = mapOf(1 to "去接乘客", 2 to "等待乘客上车", 3 to "行程中", 4 to "待发起收款",
            BackendState.ORDER_FINISHED to "已完成", BackendState.ORDER_CANCELLED to "已取消")
    }

    /** The day's count, driver income in fen (all, paid, unpaid) and one bill a finished order; unpaid bills are status -1. */
    private fun billDaily(finished: List<BackendState.Order>): Map<String, Any?> {
        val fen = { o: BackendState.Order -> o.amount.movePointRight(2).setScale(0, java.math.BigDecimal.ROUND_HALF_UP).toLong() }
        val (paid, unpaid) = finished.partition { state.isPaid(it) }
        return mapOf(
            "count" to finished.size, "moneyTotal" to finished.sumOf(fen),
            "incomeMoney" to paid.sumOf(fen), "unpayMoney" to unpaid.sumOf(fen),
            "list" to finished.map {
                val isPaid = state.isPaid(it)
                mapOf("status" to if (isPaid) 1 else -1, "transactionsNo" to if (isPaid) "T${it.orderNo}" else null,
                    "sourceNo" to it.orderNo, "funds" to fen(it).toString())
            }
        )
    }

    /** One page of the bills of bill type 1 (income), 2 (expense) or any other (all), of the type ids asked for (all when none)
     *  and the time range, latest first; with the income and expense in fen of all those bills. */
    private fun billList(all: List<BackendState.WalletBill>, body: Map<*, *>): Map<String, Any?> {
        val number = { key: String -> (body[key] as? Double)?.toLong() ?: 0L }
        val types = (body["types"] as? List<*>).orEmpty().map { (it as Double).toInt() }
        val bills = all.filter {
            it.time in number("startTime")..number("endTime") && (types.isEmpty() || it.type in types) &&
                when (number("type")) { 1L -> it.funds > 0; 2L -> it.funds < 0; else -> true }
        }
        val page = number("pageNum").toInt().coerceAtLeast(1)
        val size = number("pageSize").toInt().coerceAtLeast(1)
        val names = state.incomeTypes + state.expendTypes
        return mapOf(
            "pageNum" to page, "totalPageCnt" to (bills.size + size - 1) / size,
            "incomeMoney" to bills.filter { it.funds > 0 }.sumOf { it.funds }, "expendMoney" to -bills.filter { it.funds < 0 }.sumOf { it.funds },
            "list" to bills.drop((page - 1) * size).take(size).map {
                mapOf("transactionsNo" to it.no, "type" to it.type, "typeName" to names[it.type], "funds" to it.funds.toString(), "time" to it.time)
            }
        )
    }

    private fun order(o: BackendState.Order) = mapOf(
        "orderNo" to o.orderNo, "orderStatus" to o.status, "driverNo" to o.driverUid,
        "startAddr" to o.startAddr, "endAddr" to o.endAddr, "distance" to o.distance
    )

    private fun driverInfo(d: BackendState.Driver) = mapOf(
        "uid" to d.uid, "token" to d.token, "driverNo" to d.driverNo, "name" to d.name,
        "cityCode" to d.cityCode, "cityName" to d.cityName, "carNo" to d.carNo, "idcard" to d.idcard,
        "auditStatus" to d.auditStatus, "driverStatus" to d.driverStatus, "userExtension" to emptyList<Any>()
    )

    /** The object storage: PUT stores an object; HEAD / GET of a stored object, 404 for any other. */
    private fun serveObject(exchange: HttpExchange, key: String) {
        val bytes = state.objects[key]
        when {
            exchange.requestMethod == "PUT" -> {
                state.objects[key] = exchange.requestBody.readBytes()
                exchange.sendResponseHeaders(200, -1)
            }
            bytes == null -> exchange.sendResponseHeaders(404, -1)
            exchange.requestMethod == "HEAD" -> {
                exchange.responseHeaders.add("Content-Length", bytes.size.toString())
                exchange.sendResponseHeaders(200, -1)
            }
            else -> {
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        }
    }
}
