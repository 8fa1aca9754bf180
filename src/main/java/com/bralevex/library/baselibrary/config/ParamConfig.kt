package com.bralevex.library.baselibrary.config

import com.bralevex.library.baselibrary.cache.BuildInfoCacheModel

/**
 * Values the app sends to identify itself.
 */
object ParamConfig {
    /** The brand number of the build, without the quotes of its build field. */
    fun getBrandNo(): String = BuildInfoCacheModel.getInstance().getBuildInfo("BRAND_NO_PRO").replace("\"", "")
}
