/*
 * Fetches driver photos of the given type through exec and passes a non-null result to the view;
 * null results and both error paths are dropped without any feedback.
 */
package com.dorrenor.module.personmodule.presenter

import com.torsavio.module.basecommon.LxApi
import com.bralevex.library.DriverPhotoView
import com.bralevex.library.baselibrary.base.SkioActivity
import com.bralevex.library.baselibrary.http.exec

class DriverPhotoPresenter internal constructor(private val api: LxApi) {

    fun loadDriversPhoto(activity: SkioActivity, view: DriverPhotoView, type: String) {
        exec(this.api.getDriversPhoto(type), activity,
            success = {if (it != null) {
                view.showDriverPhotos(it)
            }}, error = { _->}, codeError = {})
    }
}
