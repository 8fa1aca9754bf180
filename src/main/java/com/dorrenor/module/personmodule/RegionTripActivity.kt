/*
 * Static explainer page: it uses layout activity_region_trip with a back-arrow title bar, and
 * every other hook is empty, so all of its content comes from the layout.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.os.Bundle
import com.torsavio.module.basecommon.base.BaseKoinActivity

/**
 * 顺路区域说明
 * */
class RegionTripActivity : BaseKoinActivity() {

    override fun getLayoutId(): Int = R.layout.activity_region_trip

    override fun getBarTitle(): String = "顺路区域说明"

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit)? = { onBackPressed() }

    override fun dealIntent(intent: Intent) {}

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {}

    override fun registerListener() {}


}
