package com.bralevex.library

import com.megvii.liveness.ResponseHandler

/**
 * The app's side of the liveness SDK's private mode: it sends the SDK's licence request.
 */
interface LivenessResultListener {
    fun send(requestData: String, handler: ResponseHandler)
}
