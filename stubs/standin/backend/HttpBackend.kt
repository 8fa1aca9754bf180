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
            "integral/driver/info" -> ok(mapOf("points" to (state.points[d.uid] ?: 0L), "pointsStoreUrl" to state.pointsStoreUrl))
            else -> null
        }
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

    /** The object storage: HEAD / GET of a stored object, 404 for any other. */
    private fun serveObject(exchange: HttpExchange, key: String) {
        val bytes = state.objects[key]
        when {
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
