/*
 * Shows ads one at a time in a transparent dialog. index marks the ad shown; the close button
 * advances it up to the last ad and then dismisses. Tapping the image opens the current ad through
 * MainBannerView.openAd and dismisses.
 */
package com.torsavio.module.business.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.torsavio.module.basecommon.response.driver.AdsResponse
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.main.MainBannerView

/**
 * The popup ads, one after the other: closing one shows the next, a tap opens its link.
 */
class AdvertisementsDialog(context: Context, private val ads: List<AdsResponse.Ad>) : Dialog(context) {
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_advertisement)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        findViewById<View>(R.id.iv_ad).setOnClickListener {
            MainBannerView.openAd(ads[index])
            dismiss()
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            // With three ads, two closes move index from 0 to 1 to 2, and the third close
            // dismisses.
            if (index < ads.size - 1) {
                index++
                showAd()
            } else {
                dismiss()
            }
        }
        // This reads ads[0] at once, so the list needs at least one ad.
        showAd()
    }

    private fun showAd() {
        findViewById<TextView>(R.id.tv_ad_title).text = ads[index].title
    }
}
