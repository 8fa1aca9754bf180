/*
 * Checks the personal info screen against a user saved in DriverSessionCache and certificates held
 * in BackendApp's backend state. Fields are read from the session, and extension rows are read
 * back from the extension_data layout. Certificate photos are fetched by their object keys into a
 * grid. Tapping a grid cell opens the image preview, whose decoded bitmap is matched by its aspect
 * ratio.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.entity.UserEntity
import com.dorrenor.widget.image.preview.activity.PreviewViewActivity
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class PersonalInfoActivityTest {
    private val state get() = BackendApp.backend.state
    private val driver get() = BackendApp.driver

    /**
     * Encodes a blank image of the given size as PNG bytes. The two photos differ only in size,
     * which is how the preview is matched to the tapped cell.
     */
    private fun png(width: Int, height: Int) = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * For each row, gives its title, its subtitle and whether its divider is visible, as "true" or
     * "false". The expected value below has the divider on the first of the two rows only.
     */
    private fun rows(group: LinearLayout) = (0 until group.childCount).map { i ->
        val row = group.getChildAt(i)
        listOf(R.id.tv_tab_title, R.id.tv_tab_sub_title).map { row.findViewById<TextView>(it).text.toString() } +
            (row.findViewById<View>(R.id.v_tab_divider).visibility == View.VISIBLE).toString()
    }

    @Test
    fun showsTheSessionsFieldsAndTheCertificatePhotosAndATapPreviewsOne() {
        val user = DriverSessionCache.getInstance().getUser().apply {
            idcard = "310101199001011234"
            userExtension = listOf(UserEntity.UserExtensionInfo("准驾车型", "C1"), UserEntity.UserExtensionInfo("驾龄", "8年"))
        }
        // Saved back so the screen, which reads the cached user, sees the id card and extensions.
        // The name and city asserted below are not set here and come from the cached user as it
        // already was.
        DriverSessionCache.getInstance().saveUser(user, true)
        state.objects["pro-store/photos/10001/license-front.png"] = png(4, 3)
        state.objects["pro-store/photos/10001/license-back.png"] = png(5, 2)
        // Two certificates are registered, but only the one typed "driver" is expected on screen,
        // as a title followed by a grid of its two photos.
        driver.certificates.add(Triple("driver", "驾驶证", listOf(
            "pro-store/photos/10001/license-front.png", "pro-store/photos/10001/license-back.png")))
        driver.certificates.add(Triple("car", "行驶证", listOf("pro-store/photos/10001/license-front.png")))

        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PersonalInfoActivity::class.java, Intent(app, PersonalInfoActivity::class.java)).setup().get()
        fun subTitle(id: Int) = activity.findViewById<View>(id).findViewById<TextView>(R.id.tv_tab_sub_title).text.toString()
        assertEquals("张师傅", subTitle(R.id.ll_name))
        assertEquals("310101199001011234", subTitle(R.id.ll_ID_card_number))
        assertEquals("上海市", subTitle(R.id.ll_city))
        assertEquals(listOf(listOf("准驾车型", "C1", "true"), listOf("驾龄", "8年", "false")), rows(activity.findViewById(R.id.extension_data)))

        val content = activity.findViewById<LinearLayout>(R.id.ll_content)
        // The certificate block is polled for because it is not there straight after setup.
        val certificate = waitFor { content.getChildAt(0) as? ViewGroup }
        assertEquals(1, content.childCount)
        assertEquals("驾驶证", (certificate.getChildAt(0) as TextView).text.toString())
        val grid = certificate.getChildAt(1) as RecyclerView
        assertEquals(2, grid.adapter!!.itemCount)

        waitFor { grid.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(PreviewViewActivity::class.java.name, preview.component?.className)
        val screen = Robolectric.buildActivity(PreviewViewActivity::class.java, preview).setup().get()
        val bitmap = waitFor { ((screen.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ImageView).drawable as? BitmapDrawable }.bitmap
        // Position 1 is the 5 x 2 back photo, so the bitmap ratio must be 2.5 within 0.05, which
        // the 4 x 3 front photo (about 1.33) would fail.
        assertEquals(5f / 2, bitmap.width.toFloat() / bitmap.height, 0.05f)
    }
}
