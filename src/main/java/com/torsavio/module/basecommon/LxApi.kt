/*
 * Retrofit interface for the driver endpoints: shifts and driver status, documents and regions,
 * face checks, home content, bills and wallet, app config, and in-service orders with chat and
 * relay orders. Each method names one path resolved against the base URL, and every answer is
 * wrapped in HttpResult. @Query arguments become URL parameters, and @Body objects go through the
 * configured converter. Order calls mostly return Single, the rest Observable.
 */
package com.torsavio.module.basecommon

import com.bralevex.library.baselibrary.entity.CommonConfig
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.covid.entity.HealthReportRuleBean
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.request.CoordinateRequest
import com.torsavio.module.basecommon.request.FaceVerifyRequest
import com.torsavio.module.basecommon.request.UpdateDriverClientRequest
import com.torsavio.module.basecommon.response.driver.AdsResponse
import com.torsavio.module.basecommon.response.driver.AppVersionResponse
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse
import com.torsavio.module.basecommon.response.driver.DriverWorkStatusResponse
import com.torsavio.module.basecommon.response.driver.FaceNeedVerifyRes
import com.torsavio.module.basecommon.response.driver.FaceTokenResponse
import com.torsavio.module.basecommon.response.driver.FaceVerifyResponse
import com.torsavio.module.basecommon.response.driver.MessageListResponse
import com.torsavio.module.basecommon.response.driver.NavigationStateResponse
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.driver.StsResponse
import com.torsavio.module.basecommon.response.driver.TTsConfigResponse
import com.torsavio.module.basecommon.response.driver.TiredResponse
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.basecommon.response.driver.DriversPhoto
import com.torsavio.module.basecommon.response.driver.RegionsRes
import com.torsavio.module.basecommon.request.SaveRegionsRequest
import com.torsavio.module.basecommon.response.order.BillDetail
import com.torsavio.module.basecommon.request.CancelRelayOrderRequest
import com.torsavio.module.basecommon.request.BillListRequest
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.torsavio.module.basecommon.response.wallet.BillDate
import com.torsavio.module.basecommon.response.wallet.BillMonthly
import com.torsavio.module.basecommon.response.wallet.WithdrawInfo
import com.torsavio.module.basecommon.request.RouteUploadRequest
import com.torsavio.module.basecommon.request.SendBillRequest
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.OrderImDetail
import com.torsavio.module.basecommon.response.order.OrderImList
import com.torsavio.module.basecommon.response.order.OrderImPreview
import com.torsavio.module.basecommon.response.order.RevokeMsgReq
import com.torsavio.module.basecommon.response.order.SendMsgReq
import com.torsavio.module.basecommon.response.order.PlatformPayResponse
import com.torsavio.module.basecommon.response.order.RealFeeResponse
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's HTTP API.
 */
interface LxApi {

    // 出车、收车与司机状态
    @POST("driver/work/start")
    fun startWork(@Body req: CoordinateRequest): Observable<HttpResult<Any>>

    /**
     * Takes the same CoordinateRequest as startWork above, so both ends of a shift send a
     * coordinate body.
     */
    @POST("driver/work/stop")
    fun stopWork(@Body req: CoordinateRequest): Observable<HttpResult<Any>>

    /**
     * As with every Retrofit call here, nothing is sent until the returned stream is subscribed,
     * and each subscription sends a new request.
     */
    @GET("driver/work/status")
    fun queryDriverWorkStatus(): Observable<HttpResult<DriverWorkStatusResponse>>

    /**
     * Yields one OrderEntity rather than a list; orderWait further down answers with the same
     * type.
     */
    @GET("driver/order/current")
    fun currentOrders(): Observable<HttpResult<OrderEntity>>

    @GET("driver/info")
    fun getDriverInfo(): Observable<HttpResult<UserEntity>>

    @GET("driver/scheduling")
    fun getDriverSchedulingInfo(): Observable<HttpResult<SchedulingEntity>>

    /**
     * Takes no arguments, so Retrofit sends this POST with an empty body and nothing from the
     * caller.
     */
    @POST("driver/scheduling/agree")
    fun agreeMixedScheduling(): Observable<HttpResult<Any>>

    /** 按协议编号 */
    @GET("driver/protocol")
    fun getDriverProtocol(): Observable<HttpResult<Map<Int, DriverProtocolResponse>>>

    @GET("driver/health/rule")
    fun queryHealthReportRule(): Observable<HttpResult<HealthReportRuleBean>>

    @GET("driver/tired")
    fun queryDriverTired(): Observable<HttpResult<TiredResponse>>

    @GET("driver/tts/config")
    fun ttsConfig(): Observable<HttpResult<TTsConfigResponse>>

    /**
     * cityCode goes into the query string, e.g. 0571 is sent as
     * driver/navigation/state?cityCode=0571. Being a String, it keeps its leading zero.
     */
    @GET("driver/navigation/state")
    fun queryNavigationEnableState(@Query("cityCode") cityCode: String): Observable<HttpResult<NavigationStateResponse>>

    @POST("driver/client")
    fun updateDriverClientId(@Body req: UpdateDriverClientRequest): Observable<HttpResult<Any>>

    // 证件照片与顺路区域
    @GET("driver/photos")
    fun getDriversPhoto(@Query("type") type: String): Observable<HttpResult<DriversPhoto>>

    /**
     * Answers with a MutableList of RegionsRes, while saveRegions below takes its own
     * SaveRegionsRequest type.
     */
    @GET("driver/regions")
    fun getRegions(): Observable<HttpResult<MutableList<RegionsRes>>>

    @POST("driver/regions/save")
    fun saveRegions(@Body req: SaveRegionsRequest): Observable<HttpResult<Any>>

    // 人脸核验
    @GET("driver/face/state")
    fun queryFaceVerifyState(): Observable<HttpResult<FaceNeedVerifyRes>>

    /**
     * queryFaceVerifyState, getFaceToken and faceVerify are separate requests, and nothing in this
     * interface makes one wait for another.
     */
    @GET("driver/face/token")
    fun getFaceToken(): Observable<HttpResult<FaceTokenResponse>>

    @POST("driver/face/verify")
    fun faceVerify(@Body req: FaceVerifyRequest): Observable<HttpResult<FaceVerifyResponse>>

    // 首页
    @GET("home/tools")
    fun queryTools(): Observable<HttpResult<List<QueryToolsResponse>>>

    /**
     * position is an int query parameter, sent as its decimal text, e.g. position=1.
     */
    @GET("home/ads")
    fun getAds(@Query("position") position: Int): Observable<HttpResult<AdsResponse>>

    /**
     * Paging is left to the caller: page and size go out as given, e.g. page=2&size=20, and the
     * server decides where pages start.
     */
    @GET("message/list")
    fun getMessageList(@Query("page") page: Int, @Query("size") size: Int): Observable<HttpResult<MessageListResponse>>

    @GET("driver/summary/today")
    fun getTodaySummary(): Observable<HttpResult<TodaySummary>>

    // 账单
    @GET("order/bill/detail")
    fun getBillDetail(@Query("orderNo") orderId: String): Observable<HttpResult<BillDetail>>

    /** 某天（yyyy-MM-dd）的账单汇总 */
    @GET("wallet/bill/daily")
    fun getBillListByDaily(@Query("dayDate") dayDate: String): Observable<HttpResult<BillDate>>

    /**
     * Fetches bills with a POST, because its filter travels in a BillListRequest body rather than
     * the query string.
     */
    @POST("wallet/bill/list")
    fun getBillList(@Body req: BillListRequest): Observable<HttpResult<BillMonthly>>

    @get:GET("wallet/bill/config")
    val billConfig: Observable<HttpResult<BillConfig>>

    @GET("wallet/withdraw/info")
    fun withdrawInfo(@Query("withdrawNo") withdrawNo: String): Observable<HttpResult<WithdrawInfo>>

    // 配置
    @GET("app/version")
    fun getAppVersion(): Observable<HttpResult<AppVersionResponse>>

    @GET("config/common")
    fun getCommonConfig(): Observable<HttpResult<CommonConfig>>

    @GET("config/sts")
    fun getStsConfig(): Observable<HttpResult<StsResponse>>

    // 服务中订单：状态 1 去接乘客 → 2 到达上车点 → 3 乘客上车 → 4 到达目的地 → 发送账单后结束
    @GET("order/detail")
    fun getOrderDetail(@Query("orderNo") orderNo: String): Single<HttpResult<OrderDetail>>

    /**
     * Answers with only the status Int, one of the values listed above, rather than the whole
     * OrderDetail.
     */
    @GET("order/status")
    fun fetchOrderStatus(@Query("orderNo") orderNo: String): Single<HttpResult<Int>>

    @POST("order/arrive/start")
    fun confirmArrival(@Query("orderNo") orderNo: String?, @Query("flag") flag: Int, @Body req: CoordinateRequest): Single<HttpResult<Any>>

    /** 核对乘客手机尾号 */
    @POST("order/passenger/verify")
    fun verifyPassengerPhone(@Query("orderNo") orderNo: String?, @Query("phoneTail") phoneTail: String): Single<HttpResult<Any>>

    /**
     * Unlike the arrival calls, orderNo here is non-null, so Kotlin rejects null at the call site.
     */
    @POST("order/passenger/pickup")
    fun pickUpPassenger(@Query("orderNo") orderNo: String, @Body req: CoordinateRequest): Single<HttpResult<Any>>

    /**
     * Same shape as confirmArrival: a nullable orderNo, an int flag passed through unchanged, and
     * a coordinate body.
     */
    @POST("order/arrive/end")
    fun arriveDestination(@Query("orderNo") orderNo: String?, @Query("flag") flag: Int, @Body req: CoordinateRequest): Single<HttpResult<Any>>

    /**
     * The order is identified inside SendBillRequest, not by an orderNo query parameter.
     */
    @POST("order/bill/send")
    fun sendBill(@Body req: SendBillRequest): Single<HttpResult<Any>>

    @GET("order/fee/real")
    fun loadRealFee(@Query("orderNo") orderNo: String): Single<HttpResult<RealFeeResponse>>

    /**
     * Carries both an orderNo query and a coordinate body; needPlatformPay below is a separate GET
     * on the same order.
     */
    @POST("order/platform/pay")
    fun platformPayRequest(@Query("orderNo") orderNo: String, @Body req: CoordinateRequest): Single<HttpResult<Any>>

    @GET("order/platform/pay/need")
    fun needPlatformPay(@Query("orderNo") orderNo: String): Single<HttpResult<PlatformPayResponse>>

    @POST("order/cancel")
    fun cancelOrder(@Query("orderNo") orderNo: String): Single<HttpResult<Any>>

    /** 接驾等待超时的无责取消 */
    @POST("order/cancel/unaccountable")
    fun cancelOrderUnaccountable(@Query("orderNo") orderNo: String): Single<HttpResult<Any>>

    @POST("order/reject")
    fun rejectOrder(@Query("orderNo") orderNo: String): Single<HttpResult<Any>>

    /**
     * Read-only GET returning CancelRuleResponse for one order; it cancels nothing.
     */
    @GET("order/cancel/rule")
    fun cancelRule(@Query("orderNo") orderNo: String): Single<HttpResult<CancelRuleResponse>>

    /**
     * Needs both orderNo and providerNo, each sent as its own query parameter.
     */
    @GET("order/im/preview")
    fun loadImPreview(@Query("orderNo") orderNo: String, @Query("providerNo") providerNo: String): Single<HttpResult<OrderImPreview>>

    /** 订单聊天：orderNo，有 messageId 时只取其后的消息 */
    @POST("order/im/list")
    fun getImList(@Body body: RequestBody): Observable<HttpResult<List<OrderImList>>>

    /**
     * Takes a raw okhttp3 RequestBody, which Retrofit sends as is without the converter, so the
     * caller sets the media type and content.
     */
    @POST("order/im/detail")
    fun getImDetail(@Body body: RequestBody): Observable<HttpResult<OrderImDetail>>

    /**
     * Typed bodies such as SendMsgReq and RevokeMsgReq go through the converter, unlike the
     * raw-body list and detail calls above.
     */
    @POST("order/im/send")
    fun sendMsg(@Body req: SendMsgReq): Observable<HttpResult<Any>>

    @POST("order/im/revoke")
    fun revokeMsg(@Body req: RevokeMsgReq): Observable<HttpResult<Any>>

    /**
     * Returns a Single, so the upload yields exactly one HttpResult or one error.
     */
    @POST("order/route/upload")
    fun uploadRoute(@Body req: RouteUploadRequest): Single<HttpResult<Any>>

    /** 服务中派来的接力单 */
    @GET("order/relay/wait")
    fun orderWait(): Single<HttpResult<OrderEntity>>

    /**
     * Cancels a relay order through a CancelRelayOrderRequest body, while orderWait above fetches
     * one with a plain GET.
     */
    @POST("order/relay/cancel")
    fun cancelRelayOrder(@Body req: CancelRelayOrderRequest): Single<HttpResult<Any>>
}
