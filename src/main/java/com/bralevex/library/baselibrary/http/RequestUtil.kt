/*
 * Serialises a flat string map to a JSON object with Moshi and wraps it as an application/json
 * UTF-8 OkHttp body; for example, mapOf("a" to "1") gives {"a":"1"}.
 */
package com.bralevex.library.baselibrary.http

import com.bralevex.library.util.json.MoshiFactory
import com.squareup.moshi.Types
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * JSON request bodies.
 */
object RequestUtil {
    fun create(map: Map<String, String>): RequestBody {
        // The map's generic type is erased at runtime, so it is rebuilt here for Moshi to choose
        // the adapter.
        val type = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        val json = MoshiFactory.build().adapter<Map<String, String>>(type).toJson(map)
        return json.toRequestBody("application/json; charset=utf-8".toMediaType())
    }
}
