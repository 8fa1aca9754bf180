/*
 * Copies a Volley NetworkResponse's status, body, not-modified flag, timing and headers into the
 * SDK's own type.
 */
package com.megvii.liveness;

import com.android.volley.NetworkResponse;

public class HttpResponse extends NetworkResponse {
    public HttpResponse(NetworkResponse response) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs, response.allHeaders);
    }
}
