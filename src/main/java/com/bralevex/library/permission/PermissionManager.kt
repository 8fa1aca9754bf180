package com.bralevex.library.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Runtime permission requests. A request asks only for the permissions not held yet, through
 * [PermissionActivity]; with explain set and an onExplain handler, the handler runs first and the
 * request goes on at [doNext].
 */
class PermissionManager private constructor() {
    class ResultBuilder {
        internal var granted: (() -> Unit)? = null
        internal var denied: ((List<Pair<String, Boolean>>) -> Unit)? = null
        internal var explain: ((PermissionManager, String) -> Unit)? = null

        fun onGranted(block: () -> Unit) {
            granted = block
        }

        /** Each denied permission, with true when the system will no longer ask for it. */
        fun onDenied(block: (List<Pair<String, Boolean>>) -> Unit) {
            denied = block
        }

        fun onExplain(block: (manager: PermissionManager, permission: String) -> Unit) {
            explain = block
        }
    }

    private class Request(val activity: Activity, val permissions: Array<String>, val result: ResultBuilder)

    private val waiting = mutableMapOf<String, Request>()
    private val running = mutableMapOf<Int, Request>()
    private var nextId = 1

    /** The block may use the builder as receiver or as its parameter. */
    fun requestPermission(
        activity: Activity, permissions: Array<String>, explain: Boolean, block: ResultBuilder.(ResultBuilder) -> Unit
    ) {
        val result = ResultBuilder().also { it.block(it) }
        val missing = permissions.filter { !hasPermission(activity, it) }.toTypedArray()
        if (missing.isEmpty()) {
            result.granted?.invoke()
            return
        }
        val request = Request(activity, missing, result)
        val onExplain = result.explain
        if (explain && onExplain != null) {
            waiting[missing[0]] = request
            onExplain(this, missing[0])
        } else {
            launch(request)
        }
    }

    fun requestPermission(
        activity: Activity, permission: String, explain: Boolean = false, block: ResultBuilder.(ResultBuilder) -> Unit
    ) = requestPermission(activity, arrayOf(permission), explain, block)

    /** Goes on with the request that waited for the explanation of [permission]. */
    fun doNext(permission: String) {
        waiting.remove(permission)?.let { launch(it) }
    }

    fun hasPermission(context: Context, vararg permissions: String): Boolean = permissions.all {
        context.checkCallingOrSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }

    private fun launch(request: Request) {
        val id = nextId++
        running[id] = request
        request.activity.startActivity(
            Intent(request.activity, PermissionActivity::class.java)
                .putExtra(PermissionActivity.EXTRA_ID, id)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, request.permissions)
        )
    }

    internal fun onResult(id: Int, permissions: Array<out String>, grantResults: IntArray) {
        val request = running.remove(id) ?: return
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) {
            request.result.granted?.invoke()
        } else {
            request.result.denied?.invoke(denied.map { it to !request.activity.shouldShowRequestPermissionRationale(it) })
        }
    }

    companion object {
        private val manager by lazy { PermissionManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
