/*
 * A timer task that, once fired, releases the session first and then reports LIVENESS_FAILURE with
 * an empty result and empty byte arrays.
 */
package com.megvii.liveness;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {
    public final DetectSession owner;

    @Override
    public void run() {
        owner.release();
        LivenessDetector.InstanceHolder.instance.onDetectResult(ResultCode.LIVENESS_FAILURE, new DetectResult(), "".getBytes(), "".getBytes());
    }

    public TimeoutTask(DetectSession owner) {
        this.owner = owner;
    }
}
