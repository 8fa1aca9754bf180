package com.bralevex.library

import com.bralevex.library.location.common.entity.VenusLocation
import java.security.MessageDigest

/**
 * The mark a location fix carries once cached: a digest of its position and times, so that a copy
 * altered afterwards no longer matches it.
 */
object LocationMarker {
    fun createMark(location: VenusLocation): String {
        val content = "${location.latitude},${location.longitude},${location.locationTime},${location.deviceTime}"
        return MessageDigest.getInstance("MD5").digest(content.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
