package com.bralevex.library

import com.torsavio.module.basecommon.response.driver.DriversPhoto

/**
 * 展示司机证件照片的页面
 */
interface DriverPhotoView {
    fun showDriverPhotos(driversPhoto: DriversPhoto)
}
