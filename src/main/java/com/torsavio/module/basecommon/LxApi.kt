package com.torsavio.module.basecommon

/**
 * The app's HTTP API.
 */
interface LxApi
