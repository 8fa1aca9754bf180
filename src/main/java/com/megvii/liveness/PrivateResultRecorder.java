/*
 * Keeps the last outcome in fields. Both record and SdkConfig.reportResult end in recordResult,
 * which overwrites the code, message and result on every call.
 */
package com.megvii.liveness;

/**
 * Keeps the outcome of a private-mode detection.
 */
public class PrivateResultRecorder extends SdkConfig {
    public ResultCode lastCode;
    public int lastOutsideCode;
    public String lastMessage;
    public DetectResult lastResult;

    /**
     * Holder idiom: the recorder is built when InstanceHolder is first touched, and INSTANCE
     * refers to the same object.
     */
    public static final class InstanceHolder {
        public static final PrivateResultRecorder instance = new PrivateResultRecorder();
        public static final PrivateResultRecorder INSTANCE = instance;
    }

    /**
     * Sets lastCode here, since recordResult keeps only the numeric code.
     */
    public void record(ResultCode code) {
        lastCode = code;
        recordResult(code.getOutsideCode(), code.getMessage(), null, null, null, null);
    }

    @Override
    public void recordResult(int code, String message, String bizToken, DetectResult result, byte[] originDelta,
                             byte[] videoDelta) {
        lastOutsideCode = code;
        lastMessage = message;
        lastResult = result;
    }
}
