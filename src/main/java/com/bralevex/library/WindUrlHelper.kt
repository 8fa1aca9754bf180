package com.bralevex.library

import android.net.Uri

/**
 * Reads a query parameter of one URL and appends it to another.
 */
object WindUrlHelper {

    /** The parameter [name] of [url] as "name=value", or null when the URL does not carry it. */
    fun getParameter(url: String, name: String): String? {
        val value = Uri.parse(url).getQueryParameter(name) ?: return null
        return "$name=${Uri.encode(value)}"
    }

    /** [url] with [param] ("name=value") added at its end; [url] itself when there is none. */
    fun appendParameter(url: String, param: String?): String {
        if (param.isNullOrEmpty()) return url
        return url + (if (url.contains('?')) '&' else '?') + param
    }
}
