/*
 * Holds one detection's mutable state, which callers set through public fields. Camera frames
 * arrive through onPreviewFrame into frameQueue, prepare stamps the start time, prepareDefault may
 * arm a timeout timer, and release cancels that timer and empties both frame queues. initConfig
 * reads the saved biz token through DetectUtils, while buildSequence and applyCameraSetting read
 * serverConfig, so serverConfig must be set before either runs. frameQueue and dataQueue must be
 * non-null before any preview frame, resetDetect or release.
 */
package com.megvii.liveness;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One liveness detection: its configuration, the camera frames and the steps it may skip.
 */
public class DetectSession implements CameraHelper.Callback {
    public CameraHelper cameraHelper;
    public LinkedBlockingDeque<ByteFrame> frameQueue;
    public LinkedBlockingDeque<ByteFrame> dataQueue;
    /** The screen-recording status: 0 none, 5 record failed, 7 saving failed. */
    public int detectResult;
    public DetectResult resultHolder;
    public Context context;
    public boolean isPrivate;
    public SessionState sessionState;
    public String tempFilePath;
    public String deviceParams;
    public ServerConfig serverConfig;
    public int storageVideoMode, recordType, recordLength, screenMode, livenessType, qualityLevel, sequenceFrame,
            allFrame, trend, threshold, audioPlayTime, storageMode, frameWidth, frameHeight, extraOption,
            faceTimeout, actionDuration, frameRate, step;
    public final Object stateLock = new Object();
    public final Object lock = new Object();
    public final AtomicBoolean skipRecord = new AtomicBoolean(), skipExposure = new AtomicBoolean(),
            skipQuality = new AtomicBoolean(), skipStorage = new AtomicBoolean(), skipPrepare = new AtomicBoolean(),
            skipAction = new AtomicBoolean(), skipFlash = new AtomicBoolean(), readyFlag = new AtomicBoolean();
    public float previewScale;
    public long detectTimeLimit, startTime;
    public String project;
    public String bizToken;
    public String videoPath;
    public final List<VideoItem> videoItems = new ArrayList<>();
    public final Config config = new Config();
    public boolean whiteBalanceEnabled, exposureEnabled, exposureSkipped, needRecordStorageVideo;
    public LivenessAlgorithm algorithm;
    public LivenessInfo livenessInfo;
    public Timer timer;

    /**
     * Filled by initConfig with the same token as the session's bizToken.
     */
    public static class Config {
        public String token;
    }

    /** Hands the screen recorder's outcome back to this session. */
    public static class ScreenRecordCallback implements RecordListener {
        public final DetectSession session;

        public ScreenRecordCallback(DetectSession session) {
            this.session = session;
        }
    }

    public void prepare() {
        startTime = System.currentTimeMillis();
        readyFlag.set(false);
    }

    public void initConfig() {
        // Comes back as an empty string when no token has been saved.
        bizToken = DetectUtils.getBizToken(context);
        config.token = bizToken;
    }

    public int[] buildSequence() {
        // Type 5 always gets a single step; any other type uses actionCount, raised to at least 1,
        // so a zero or negative count still yields one step.
        int count = livenessType == 5 ? 1 : Math.max(serverConfig.actionCount, 1);
        int[] sequence = new int[count];
        for (int i = 0; i < count; i++) {
            // Values cycle from 1 to 4: a count of 6 gives 1, 2, 3, 4, 1, 2.
            sequence[i] = i % 4 + 1;
        }
        return sequence;
    }

    public void initRecorder() {
        // Drops the videos and path of any earlier recording before a new one starts.
        videoItems.clear();
        videoPath = null;
    }

    public void prepareDistanceFlash() {
        // Width takes the preview height and height takes the preview width, so the two are
        // swapped relative to the DeviceConfig constants.
        frameWidth = DeviceConfig.PREVIEW_HEIGHT;
        frameHeight = DeviceConfig.PREVIEW_WIDTH;
    }

    public void prepareDefault() {
        // A limit of 0 or less arms no timer; otherwise TimeoutTask runs once, detectTimeLimit
        // milliseconds later, on the Timer's own background thread.
        if (detectTimeLimit > 0) {
            timer = new Timer();
            timer.schedule(new TimeoutTask(this), detectTimeLimit);
        }
    }

    public void applyCameraSetting(String cameraSetting) {
        cameraHelper.cameraFacing = serverConfig.cameraFacing;
    }

    public void release() {
        // Cancelling stops a TimeoutTask that has not yet run; nulling the field lets
        // prepareDefault build a new Timer, because a cancelled Timer cannot schedule again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        frameQueue.clear();
        dataQueue.clear();
    }

    public String getBizToken() {
        return bizToken;
    }

    public DetectResultCallback currentResult() {
        // Reads the listener held by the LivenessDetector singleton at the moment of the call.
        return LivenessDetector.InstanceHolder.instance.resultListener;
    }

    public boolean isVideoNeeded() {
        return needRecordStorageVideo;
    }

    public boolean checkVideo(String path) {
        // File.length returns 0 for a file that does not exist, so a null path, a missing file and
        // an empty file all give false.
        return path != null && new java.io.File(path).length() > 0;
    }

    public void startScreenRecord(int status) {
        detectResult = status;
    }

    public void resetDetect() {
        // Returns to step 0 and drops queued camera frames; dataQueue is left as it is.
        step = 0;
        frameQueue.clear();
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // Runs once per camera frame; offer never blocks, and on a deque with a capacity limit a
        // full queue drops the new frame.
        frameQueue.offer(new ByteFrame(data));
    }
}
