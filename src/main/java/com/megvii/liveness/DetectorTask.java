package com.megvii.liveness;

/**
 * Runs at every start: clears the temp files a previous session left behind.
 */
public class DetectorTask implements Runnable {
    public final LivenessDetector detector;

    public DetectorTask(LivenessDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        if (detector.context != null) {
            DetectUtils.deleteFile(new java.io.File(detector.context.getFilesDir(), ".tempfiles"));
        }
    }
}
