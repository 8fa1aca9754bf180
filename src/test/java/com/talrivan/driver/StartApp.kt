package com.talrivan.driver

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * The start command (README): runs the app from its manifest's launcher activity, follows each
 * activity it starts, and writes a PNG of every screen to target/screens/ with its visible texts
 * on stdout. BackendApp runs it against the backend stand-in, which the start fills with a day's data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val screens = File("target/screens").apply { mkdirs() }
    private var count = 0

    @Test
    fun start() {
        seed(BackendApp.backend.state, BackendApp.driver)
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null && count < 10) {
            if (intent.component?.packageName != app.packageName) {
                println("== leaves the app: $intent")
                break
            }
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            show(activity)
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
            intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        }
    }

    private fun seed(state: BackendState, driver: BackendState.Driver) {
        val now = System.currentTimeMillis()
        driver.protocols[101] = "安全协议" to true
        listOf("28.50" to 3_600_000L, "41.30" to 1_800_000L).forEachIndexed { i, (amount, ago) ->
            state.addOrder(BackendState.Order("LX$i", driver.uid, BackendState.ORDER_FINISHED, BigDecimal(amount), now - ago, "人民广场", "虹桥火车站", "12800"))
        }
        state.addMessage("您的账户已通过年度审核", now - 86_400_000L, read = true)
        state.addMessage("本周末高峰时段奖励已开启，详情见活动页", now - 600_000L)
        state.tools.add(BackendState.Tool("司机学堂", "", "${BackendApp.backend.url}school", 1))
        state.tools.add(BackendState.Tool("积分商城", "", "${BackendApp.backend.url}mall", 2))
        state.ads.add(BackendState.Ad(1, 3, "${BackendApp.backend.url}storage/ads/banner.png", "${BackendApp.backend.url}ads/1", "安全驾驶月"))
        state.ttsDriverOut = "出车成功，系统正在为您派单"
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val name = "%02d-%s".format(++count, activity.javaClass.simpleName)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen $name")
        texts(root).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
