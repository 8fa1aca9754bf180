package com.bralevex.library.takephoto

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore

/**
 * Takes a photo through the system camera with the extras it was started with (e.g.
 * MediaStore.EXTRA_OUTPUT) and returns the camera's result.
 */
class TakePhotoActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.extras?.let { capture.putExtras(it) }
            startActivityForResult(capture, REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
        finish()
    }

    companion object {
        private const val REQUEST_CODE = 0x71
    }
}
