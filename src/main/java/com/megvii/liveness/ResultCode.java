/*
 * Pairs each outcome with a numeric code and a message; messages ending in :%s carry a placeholder
 * for detail.
 */
package com.megvii.liveness;

/**
 * The SDK's result codes as the host app sees them: 1000 means passed.
 */
public enum ResultCode {
    LIVENESS_FINISH(1000, "LIVENESS_FINISH"),
    /**
     * Needs String.format before display, e.g. formatting with "sign" gives
     * ILLEGAL_PARAMETER:sign. Left unformatted, it shows the literal %s.
     */
    ILLEGAL_PARAMETER(1001, "ILLEGAL_PARAMETER:%s"),
    AUTHENTICATION_FAIL(1002, "AUTHENTICATION_FAIL:%s"),
    BIZ_TOKEN_DENIED(1003, "BIZ_TOKEN_DENIED"),
    INVALID_BUNDLE_ID(1004, "INVALID_BUNDLE_ID"),
    REQUEST_FREQUENTLY(1005, "REQUEST_FREQUENTLY"),
    LOAD_LIB_FAILED(1006, "LOAD_LIB_FAILED"),
    DEVICE_NOT_SUPPORT(1007, "DEVICE_NOT_SUPPORT"),
    NO_CAMERA_PERMISSION(1008, "NO_CAMERA_PERMISSION"),
    NETWORK_ERROR(1009, "NETWORK_ERROR"),
    INTERNAL_ERROR(1010, "INTERNAL_ERROR"),
    LIVENESS_UNKNOWN_ERROR(1011, "LIVENESS_UNKNOWN_ERROR:%s"),
    USER_CANCEL(1012, "USER_CANCEL"),
    LIVENESS_FAILURE(1013, "LIVENESS_FAILURE"),
    DATA_UPLOAD_FAIL(1014, "DATA_UPLOAD_FAIL"),
    /**
     * Codes are not consecutive (1018 follows 1014), so a code cannot be derived from ordinal().
     */
    NETWORK_TIME_OUT(1018, "NETWORK_TIME_OUT");

    private final int outsideCode;
    private final String message;

    ResultCode(int outsideCode, String message) {
        this.outsideCode = outsideCode;
        this.message = message;
    }

    public int getOutsideCode() {
        return outsideCode;
    }

    public String getMessage() {
        return message;
    }
}
