/*
 * Robolectric tests open the accident report form through the /accident/report/edit ARouter route,
 * with an OrderItemBean as EXTRA_ORDER_DATA. Every screen that open() builds is kept in screens
 * and torn down in reverse order after each test. Before each test, storage credentials are
 * fetched so that uploads can reach the backend state. Helpers walk view trees and dialogs to
 * drive the date, time, type and region pickers. The MatisseActivity chooser is run by hand and
 * its result is passed back through the shadow activity into the form's media grid. Files to pick
 * are written to the public DCIM directory before the form opens.
 */
package com.dorrenor.ordermodule.accident

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bralevex.library.RegionDataSource
import com.contrarywind.view.WheelView
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.accident.view.EssentialView
import com.dorrenor.ordermodule.accident.view.MediaPickerView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitUntil
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.response.order.list.OrderItemBean
import com.zhihu.matisse.ui.MatisseActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class AccidentEditActTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The controllers of every screen opened in the test, so release() can pause, stop and destroy
     * each one.
     */
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * The order the form is opened on; its number, time, start and end appear as the four
     * essential lines.
     */
    private val order = OrderItemBean("A1001", "2026-12-16 08:30", "人民广场", "虹桥火车站")

    /** The storage client of this run's stand-in, as the home screen's start leaves it. */
    @Before
    fun storage() {
        var updated = false
        ConfigHelper.updateSts { updated = true }
        // Blocks until the credentials callback fires; the uploads in the media tests depend on
        // it.
        waitUntil { updated }
    }

    @After
    fun release() {
        // Reversed, so the most recently opened screen is torn down first.
        screens.asReversed().forEach { it.pause().stop().destroy() }
    }

    @Test
    fun theRouteOpensTheFormWithTheOrdersFacts() {
        val activity = open()

        val lines = views(activity.findViewById<EssentialView>(R.id.essential_view)).filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals(listOf("订单号：A1001", "下单时间：2026-12-16 08:30", "起点：人民广场", "终点：虹桥火车站"), lines)
    }

    @Test
    fun theTimeTypeAndPlacePickersFillTheirFields() {
        val activity = open()

        activity.findViewById<View>(R.id.occurrence_time_tv).performClick()
        var dialog = latestDialogViews()
        // DatePicker months start at 0, so month 2 comes out as 03 in the field.
        dialog.filterIsInstance<DatePicker>().single().updateDate(2026, 2, 5)
        dialog.filterIsInstance<TimePicker>().single().apply { hour = 14; minute = 20 }
        confirm()
        assertEquals("2026-03-05 14:20", activity.text(R.id.occurrence_time_tv))

        activity.findViewById<View>(R.id.type_tv).performClick()
        dialog = latestDialogViews()
        dialog.filterIsInstance<NumberPicker>().single().value = 2
        confirm()
        assertEquals("碰撞行人", activity.text(R.id.type_tv))

        // The place picker opens only after RegionDataSource reports the region data ready.
        waitUntil { RegionDataSource.isReady() }
        activity.findViewById<View>(R.id.occurrence_address_tv).performClick()
        dialog = latestDialogViews()
        val wheels = dialog.filterIsInstance<WheelView>()
        assertEquals(4, wheels.size)
        // Each drag moves a wheel down by that many rows; wheels[1] is left where it is.
        wheels[0].drag(2)
        wheels[2].drag(1)
        wheels[3].drag(1)
        dialog.single { it.id == R.id.submit }.performClick()
        assertEquals("浙江省杭州市西湖区西溪街道", activity.text(R.id.occurrence_address_tv))
    }

    @Test
    fun aPreselectedPlaceIsWhatThePickerShowsAndGives() {
        val activity = open()
        waitUntil { RegionDataSource.isReady() }
        // setSelected decides which entries the wheels show when the picker opens, and pickPlace
        // submits those entries unchanged.
        activity.preselect("浙江省", "杭州市", "西湖区", "西溪街道")
        assertEquals("浙江省杭州市西湖区西溪街道", activity.pickPlace())

        // regions without cities or towns
        RegionDataSource.load(JSONArray("""[{"id":"1","name":"甲省","children":[{"id":"11","name":"甲市","children":[
            {"id":"111","name":"甲区","children":[{"id":"1111","name":"甲街道"}]},{"id":"112","name":"乙区"}]}]},
            {"id":"2","name":"乙省"}]"""))
        try {
            activity.preselect("甲省", "甲市", "甲区", "甲街道")
            assertEquals("甲省甲市甲区甲街道", activity.pickPlace())
            activity.preselect("甲省", "甲市", "乙区", "甲街道")
            assertEquals("甲省甲市乙区", activity.pickPlace())
            activity.preselect("乙省", "甲市", "甲区", "甲街道")
            assertEquals("乙省", activity.pickPlace())
        } finally {
            // The raw regions resource is loaded again, so later tests see the full tree.
            RegionDataSource.load(JSONArray(app.resources.openRawResource(com.dorrenor.widget.R.raw.regions).reader().readText()))
        }
    }

    @Test
    fun pickedFilesAreShownUploadedPreviewedAndDeletedAndAFailedUploadIsDropped() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val (photo, video, gone) = placeFiles("a.jpg", "b.mp4", "c.png")
        val activity = open()
        val view = activity.findViewById<MediaPickerView>(R.id.media_picker_view)

        // c.png is removed after it was chosen: its upload fails.
        activity.pick(3) { gone.delete() }
        waitUntil { ShadowToast.getTextOfLatestToast() == "有1个资源上传失败了~" }
        assertEquals(listOf(photo.path, video.path), view.getMediaList().map { it.path })
        // The stored keys sit under pro-store/accident/ with the file name after the first
        // underscore, and the object stored for a.jpg holds the bytes placeFiles wrote.
        val stored = BackendApp.backend.state.objects.keys.filter { it.startsWith("pro-store/accident/") }
        assertEquals(listOf("a.jpg", "b.mp4"), stored.map { it.substringAfter('_') }.sorted())
        assertEquals("a.jpg".toByteArray().toList(), BackendApp.backend.state.objects[stored.single { it.endsWith("a.jpg") }]!!.toList())

        // Tapping a media cell opens the image viewer popup.
        activity.cell(0).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is ImageViewerPopupView }
        ShadowDialog.getLatestDialog().dismiss()

        // del_img in the first cell removes the photo, leaving only the video.
        activity.cell(0).findViewById<View>(R.id.del_img).performClick()
        assertEquals(listOf(video.path), view.getMediaList().map { it.path })

        // a later pick adds to what is shown
        activity.pick(1)
        // The list is read only after no dialog is showing any more.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        assertEquals(listOf(video.path, photo.path), view.getMediaList().map { it.path })
    }

    @Test
    fun nothingMoreIsPickedOnceThirtyItemsAreShown() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Thirty files, p0.jpg through p29.jpg, fill the grid to its limit.
        placeFiles(*Array(30) { "p$it.jpg" })
        val activity = open()
        val view = activity.findViewById<MediaPickerView>(R.id.media_picker_view)

        activity.pick(30)
        waitUntil { view.getItemCount() == 30 && ShadowDialog.getLatestDialog()?.isShowing != true }

        // With 30 items, position 30 is the add cell; tapping it shows the limit toast and starts
        // no chooser.
        activity.cell(30).performClick()
        assertEquals("最多只能选择30张", ShadowToast.getTextOfLatestToast())
        assertNull(activity.startedChooser())
    }

    private fun open(): AccidentEditAct {
        // Robolectric records the intent this navigation starts, so it is taken back from the
        // shadow application and built into the activity.
        ARouter.getInstance().build("/accident/report/edit")
            .with(Bundle().apply { putSerializable("EXTRA_ORDER_DATA", order) }).navigation()
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(AccidentEditAct::class.java, intent).setup().also { screens.add(it) }.get()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Hands [names] to the form's place picker, as a caller restoring a place does. */
    private fun AccidentEditAct.preselect(vararg names: String) {
        // getAddressPicker is not public, so reflection reaches it and then calls setSelected with
        // four String arguments.
        val picker = javaClass.getDeclaredMethod("getAddressPicker").apply { isAccessible = true }.invoke(this)
        picker.javaClass.getMethod("setSelected", *Array(4) { String::class.java }).invoke(picker, *names)
    }

    /** Opens the place picker and submits what it shows. */
    private fun AccidentEditAct.pickPlace(): String {
        findViewById<View>(R.id.occurrence_address_tv).performClick()
        latestDialogViews().single { it.id == R.id.submit }.performClick()
        return text(R.id.occurrence_address_tv)
    }

    private fun latestDialogViews(): List<View> {
        // Idling first lets a dialog posted by the click become the latest shown dialog.
        ShadowLooper.idleMainLooper()
        return views(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Drags the wheel up by [rows] rows, which moves its selection down the list. */
    private fun WheelView.drag(rows: Int) {
        // One row is taken as 40 dp: at density 1.5, a drag of 2 rows moves the pointer up 120 px,
        // from y 300 to y 180.
        val row = 40 * resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        // The up event comes 100 ms after the down event, at the raised position.
        dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10f, 300f - rows * row, 0))
    }

    private fun AccidentEditAct.cells(): RecyclerView {
        ShadowLooper.idleMainLooper()
        return findViewById<RecyclerView>(R.id.recycler_view).apply {
            // The list is measured 1080 px wide with unbounded height and laid out, so each cell
            // gets a view holder to look up.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, 1080, measuredHeight)
        }
    }

    private fun AccidentEditAct.cell(position: Int) = cells().findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads the recorded start-for-result intents until one targets MatisseActivity; it returns
     * null if none does, as after the limit toast.
     */
    private fun Activity.startedChooser() = generateSequence { shadowOf(this).nextStartedActivityForResult }
        .firstOrNull { it.intent.component?.className == MatisseActivity::class.java.name }

    /** Taps the "add" cell, checks the first [count] files in the chooser and hands its result to the screen. */
    private fun AccidentEditAct.pick(count: Int, beforeResult: () -> Unit = {}) {
        val view = findViewById<MediaPickerView>(R.id.media_picker_view)
        // The add cell sits just after the last media item, at position getItemCount().
        cell(view.getItemCount()).performClick()
        val started = startedChooser()!!
        val chooser = Robolectric.buildActivity(MatisseActivity::class.java, started.intent).setup().get()
        val list = views(chooser.window.decorView).filterIsInstance<ListView>().single()
        // Clicks list positions 0 through count - 1, checking that many files.
        repeat(count) { list.performItemClick(null, it, it.toLong()) }
        // The chooser's only Button ends the choice and sets its result intent.
        views(chooser.window.decorView).filterIsInstance<Button>().single().performClick()
        beforeResult()
        // The chooser's result reaches the form as the result for the intent the form started.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).resultIntent)
    }

    private fun placeFiles(vararg names: String): List<File> {
        // Each file holds the bytes of its own name, so a stored object can be matched to its
        // source file by content.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        return names.map { File(dir, it).apply { writeBytes(it.toByteArray()) } }
    }
}
