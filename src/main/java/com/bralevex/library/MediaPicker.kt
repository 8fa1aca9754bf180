package com.bralevex.library

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.Fragment
import com.zhihu.matisse.Matisse

/**
 * Opens the Matisse chooser for a request and hands its result (read with Matisse.obtainPathResult) to
 * the callback, through a fragment without a view added for the time of the pick.
 */
object MediaPicker {
    private const val TAG = "MediaPicker"
    private const val REQUEST_CODE = 0x4d50

    fun pick(request: MediaPickerRequest, callback: ActivityResultCallback<ActivityResult>) {
        val fragment = PickFragment().also { it.callback = callback }
        request.activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        Matisse.from(fragment).choose(request.types).maxSelectable(request.maxCount).forResult(REQUEST_CODE)
    }

    class PickFragment : Fragment() {
        var callback: ActivityResultCallback<ActivityResult>? = null

        @Deprecated("Matisse answers through onActivityResult")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_CODE) return super.onActivityResult(requestCode, resultCode, data)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            callback?.onActivityResult(ActivityResult(resultCode, data))
        }
    }
}
