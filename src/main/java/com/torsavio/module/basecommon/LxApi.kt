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
import com.torsavio.module.basecommon.response.order.OrderEntity
import io.reactivex.Observable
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

    @POST("driver/work/stop")
    fun stopWork(@Body req: CoordinateRequest): Observable<HttpResult<Any>>

    @GET("driver/work/status")
    fun queryDriverWorkStatus(): Observable<HttpResult<DriverWorkStatusResponse>>

    @GET("driver/order/current")
    fun currentOrders(): Observable<HttpResult<OrderEntity>>

    @GET("driver/info")
    fun getDriverInfo(): Observable<HttpResult<UserEntity>>

    @GET("driver/scheduling")
    fun getDriverSchedulingInfo(): Observable<HttpResult<SchedulingEntity>>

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

    @GET("driver/navigation/state")
    fun queryNavigationEnableState(@Query("cityCode") cityCode: String): Observable<HttpResult<NavigationStateResponse>>

    @POST("driver/client")
    fun updateDriverClientId(@Body req: UpdateDriverClientRequest): Observable<HttpResult<Any>>

    // 人脸核验
    @GET("driver/face/state")
    fun queryFaceVerifyState(): Observable<HttpResult<FaceNeedVerifyRes>>

    @GET("driver/face/token")
    fun getFaceToken(): Observable<HttpResult<FaceTokenResponse>>

    @POST("driver/face/verify")
    fun faceVerify(@Body req: FaceVerifyRequest): Observable<HttpResult<FaceVerifyResponse>>

    // 首页
    @GET("home/tools")
    fun queryTools(): Observable<HttpResult<List<QueryToolsResponse>>>

    @GET("home/ads")
    fun getAds(@Query("position") position: Int): Observable<HttpResult<AdsResponse>>

    @GET("message/list")
    fun getMessageList(@Query("page") page: Int, @Query("size") size: Int): Observable<HttpResult<MessageListResponse>>

    @GET("driver/summary/today")
    fun getTodaySummary(): Observable<HttpResult<TodaySummary>>

    // 配置
    @GET("app/version")
    fun getAppVersion(): Observable<HttpResult<AppVersionResponse>>

    @GET("config/common")
    fun getCommonConfig(): Observable<HttpResult<CommonConfig>>

    @GET("config/sts")
    fun getStsConfig(): Observable<HttpResult<StsResponse>>
}
