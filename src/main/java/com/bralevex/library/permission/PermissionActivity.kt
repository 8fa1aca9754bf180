/*
 * Gets a request id and a permission array from its intent, asks the system for those permissions,
 * then finishes and passes the id and the results to the PermissionManager singleton.
 */
package com.bralevex.library.permission

import android.app.Activity
import android.os.Bundle

/**
 * Transparent screen that asks the system for a request's permissions and hands the answer back
 * to [PermissionManager].
 */
class PermissionActivity : Activity() {
    private var requestId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is 0 when the extra is missing. The manager hands out ids from 1, so 0 matches no
        // running request and the result is dropped.
        requestId = intent.getIntExtra(EXTRA_ID, 0)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        // The request is made only on first creation, so a recreated activity does not ask again.
        if (savedInstanceState == null && permissions != null) {
            requestPermissions(permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        finish()
        PermissionManager.getInstance().onResult(requestId, permissions, grantResults)
    }

    companion object {
        internal const val EXTRA_ID = "permission_request_id"
        internal const val EXTRA_PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 0x70
    }
}
