/*
 * Shows the driver's personal details and certificate photos. fillUserInfo runs first: it fills
 * the name, ID number and city rows from the cached session user, then builds one row per
 * extension entry. A DriverPhotoPresenter is then asked for photos, and its result comes back
 * through showDriverPhotos from the DriverPhotoView interface. Each photo becomes a
 * CertificateLayout appended to ll_content, and tapping an item opens the image preview, which
 * loads that item's URL.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.response.driver.DriversPhoto
import com.dorrenor.module.personmodule.presenter.DriverPhotoPresenter
import com.dorrenor.module.personmodule.view.CertificateLayout
import com.dorrenor.widget.glide.GlideProvider
import com.dorrenor.widget.image.preview.activity.PreviewViewActivity
import com.dorrenor.widget.viewgroup.tab.SettingTabLayout
import com.bralevex.library.DriverPhotoView
import com.bralevex.library.DriverSessionCache

/**
 * 个人信息
 * */
class PersonalInfoActivity : BaseKoinActivity(), DriverPhotoView {

    private var presenter: DriverPhotoPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_personal_info

    override fun getBarTitle(): String = getString(R.string.str_personal_information)

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit)? = { onBackPressed() }

    override fun dealIntent(intent: Intent) {}

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        fillUserInfo()
        // The activity is passed in both leading arguments, and the presenter is kept in a field
        // that holds it for the activity's lifetime.
        presenter = DriverPhotoPresenter(api).apply {
            loadDriversPhoto(this@PersonalInfoActivity, this@PersonalInfoActivity, "driver")
        }
    }

    override fun registerListener() {}

    override fun showDriverPhotos(driversPhoto: DriversPhoto) {
        val photos = driversPhoto.photos
        // A null or empty photo list adds nothing, and each call appends to ll_content without
        // clearing it first.
        if (!photos.isNullOrEmpty()) {
             for (photo in photos) {
                 CertificateLayout(this@PersonalInfoActivity, photo).setOnItemClickListener { adapter, _, position ->
                     val item = adapter.getItem(position)
                     // A missing item or URL is turned into an empty string, so the preview
                     // callback never receives null.
                     val url = item?.url ?: ""
                     PreviewViewActivity.start(this@PersonalInfoActivity) {
                         GlideProvider.loadImage(it, url)
                     }
                 }.apply {
                     this@PersonalInfoActivity.findViewById<LinearLayout>(R.id.ll_content).addView(this)
                 }
             }
         }
    }


    /**
     * 司机信息
     * */
    private fun fillUserInfo() {
        DriverSessionCache.getInstance().getUser().apply {
            name?.let { findViewById<SettingTabLayout>(R.id.ll_name)?.setSubTitle(it) }
            idcard?.let { findViewById<SettingTabLayout>(R.id.ll_ID_card_number)?.setSubTitle(it) }
            cityName?.let {
                findViewById<SettingTabLayout>(R.id.ll_city).run {
                    setSubTitle(it)
                    // The city row shows its divider only when extension rows follow below it.
                    setDividerVisibility(userExtension.isNotEmpty())
                }
            }

            // Clearing the container first stops a repeat call from stacking duplicate extension
            // rows.
            findViewById<LinearLayout>(R.id.extension_data).removeAllViews()
            userExtension.forEachIndexed { index, userExtensionInfo ->
                SettingTabLayout(this@PersonalInfoActivity).apply {
                    setIconVisibility(false)
                    setTitle(userExtensionInfo.title)
                    setSubTitle(userExtensionInfo.value)
                    // Only the last row hides its divider: with three entries, indexes 0 and 1
                    // show one and index 2 does not.
                    setDividerVisibility(index != userExtension.size - 1)
                    this@PersonalInfoActivity.findViewById<LinearLayout>(R.id.extension_data).addView(this)
                }
            }
        }
    }

}
