package com.bralevex.library

import okhttp3.Dns
import java.net.InetAddress

/**
 * Resolves the API hosts through the system and keeps the last answer of each host, so a failed
 * lookup falls back to the address that worked before.
 */
class ApiDns private constructor() : Dns {
    private val cache = HashMap<String, List<InetAddress>>()

    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            Dns.SYSTEM.lookup(hostname).also { synchronized(cache) { cache[hostname] = it } }
        } catch (e: java.net.UnknownHostException) {
            synchronized(cache) { cache[hostname] } ?: throw e
        }
    }

    companion object {
        val instance by lazy { ApiDns() }
    }
}
