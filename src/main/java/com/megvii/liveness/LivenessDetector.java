/*
 * Runs one liveness check from request to camera session. startLiveness validates the caller's
 * config, loads the native libraries and model, and checks camera, permission and network before
 * starting the license-and-config exchange. Private configs and public mode 0 fetch an encrypted
 * reply through requestLicense, with public retries counted in retryRequest. Public mode 3 decodes
 * the caller's configData locally, then calls grant_access over a list of hosts. Replies pass
 * through handleLicenseResponse and parseLivenessConfig, which save license, config and
 * camera-tuning values to preferences that initSession later reads to build and start a
 * DetectSession. Most failures end in onFinish, which records an event, may upload a cancel report
 * and calls the status callback once; isRunning is claimed under lock and cleared on failure or
 * when onDetectResult hands over the result.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.lv5.lib.jni.MegAuth;
import com.megvii.lv5.lib.jni.MegDelta;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that runs one liveness detection at a time. startLiveness validates the
 * input, loads the native libraries and requests the license and config. Once the license checks
 * out, initSession builds the DetectSession. Outcomes reach StatusCallback through onFinish, and
 * results reach DetectResultCallback through onDetectResult.
 */
public class LivenessDetector {
    /**
     * True from a claimed start until onFinish reports a non-finish code or onDetectResult
     * delivers a result; while it is set, a new startLiveness is refused.
     */
    public volatile static boolean isRunning = false;
    /**
     * Monitor held only around the check-and-set of isRunning in startLiveness; the places that
     * clear the flag write the volatile field without it.
     */
    public volatile static Object lock = new Object();
    public BaseDetectConfig baseConfig; //配置接口
    public DetectConfig2 publicConfig; //配置接口
    public String bizToken;
    /**
     * Filled from the server's liveness_config by parseLivenessConfig (empty when absent) and
     * copied into sessionState by initSession.
     */
    public String encryptVideoKey = "";
    /**
     * True for a DetectConfig and false for a DetectConfig2; it decides which typed config field
     * is read and whether failures upload a cancel report.
     */
    public boolean isPrivateMode;
    public DetectSession detectSession = null; //活体检测流程
    /**
     * A single instance shared by every session this singleton builds; initSession overwrites its
     * fields on each run.
     */
    public SessionState sessionState = new SessionState();
    public StatusCallback detectCallback;
    public ResultListener resultListener;
    public DetectResultCallback resultCallback;
    /**
     * Count of failed public license requests; reset in startLiveness and compared with
     * maxRetryCount in retryRequest.
     */
    public int retryCount = 0;
    /**
     * Primary host followed by the backups for public mode 3; each failed grant_access call
     * advances it by one.
     */
    public HostSelector hostSelector;
    public DetectConfig privateConfig;
    public HttpSender httpSender;
    /**
     * Set only in private mode 2. It is a 30 s watchdog around the caller's HttpSender, cancelled
     * and nulled by whichever of the timeout task, success handler or failure handler runs.
     */
    public Timer timeoutTimer = null;
    /**
     * Liveness type read from the server's liveness_config; used as the liveness property of the
     * start_detect and failed_upload events.
     */
    public int livenessType = 0;
    public Context context;
    /**
     * Taken from the decoded license response and passed into initSession.
     */
    public String apiKey;

    /**
     * Holder idiom: the instance is created when InstanceHolder is first initialised, and the
     * JVM's class-initialisation locking makes it a single object.
     */
    public static LivenessDetector getInstance() {
        return InstanceHolder.instance;
    }

    public LivenessDetector() {
    }

    public static final class InstanceHolder {
        public static final LivenessDetector instance = new LivenessDetector();
    }

    /**
     * Builds the DetectSession from caller config, the server config saved in preferences and
     * device flags, then opens the camera. It runs only after a license check passes: from
     * handleLicenseResponse, from grantAccess's success handler or from onLicenseResult. It
     * catches none of its own runtime exceptions; when it is reached through handleLicenseResponse
     * they end as LIVENESS_UNKNOWN_ERROR.
     */
    public final void initSession(String apiKey) {
        sessionState.encryptVideoKey = encryptVideoKey;
        sessionState.apiKey = apiKey;
        sessionState.audioPlayTime = baseConfig.audioPlayTime;
        // Public-mode fields are copied only outside private mode. A negative imageStepSize falls
        // back to 5 (-1 gives 5), while 0 stays 0.
        if(!DebugFlags.isDebugMode){
            sessionState.imageStepSize = publicConfig.imageStepSize < 0 ? 5 : publicConfig.imageStepSize;
            sessionState.host = publicConfig.host;
            sessionState.mode = publicConfig.mode;
        }
        detectSession = new DetectSession();
        DetectSession session = detectSession;
        Context appContext = context;
        session.cameraHelper = new CameraHelper(appContext);
        // Both queues have capacity 1, so at most one camera frame and one data item can wait at a
        // time.
        session.frameQueue = new LinkedBlockingDeque<>(1);
        session.dataQueue = new LinkedBlockingDeque<>(1);
        session.resultHolder = new DetectResult();
        session.context = appContext;
        // The scratch directory is deleted and recreated for each session, so files left by an
        // earlier run are removed before this one writes.
        File tempDir = new File(appContext.getFilesDir(), ".tempfiles");
        if (tempDir.exists()) {
            DetectUtils.deleteFile(tempDir);
        }
        tempDir.mkdirs();
        session.prepare();
        session.isPrivate = DebugFlags.isDebugMode;
        // The session holds the singleton's sessionState itself, not a copy, so values set in
        // initSession are visible through either reference.
        session.sessionState = InstanceHolder.instance.sessionState;
        session.tempFilePath = tempDir.getAbsolutePath();
        // Camera events are routed to the session.
        session.cameraHelper.callback = session;
        session.deviceParams = DetectUtils.getDeviceParams(appContext);
        ServerConfig serverConfig = DetectUtils.getServerConfig(appContext);
        session.serverConfig = serverConfig;
        session.storageVideoMode = serverConfig.videoStorageMode;
        int recordType = serverConfig.recordType;
        session.recordType = recordType;
        int recordLength = session.recordLength = serverConfig.recordLength;
        // The condition holds exactly when recordType is 0, so only record type 0 skips recording
        // here. The livenessType checks further down can set the same flag.
        if ((recordType != 1 || recordLength <= 0) && recordType == 0) {
            synchronized (session.stateLock) {
                session.skipRecord.set(true);
            }
        }
        serverConfig = session.serverConfig;
        session.extraOption = serverConfig.extraOption;
        session.screenMode = serverConfig.screenMode;
        // Distance flash (type 7) forces screen mode 3 whatever screenMode the server sent.
        if (serverConfig.livenessType == 7) { //距离闪光活体
            session.screenMode = 3;
        }
        session.faceTimeout = serverConfig.faceTimeout;
        session.actionDuration = serverConfig.actionDuration;
        session.livenessType = serverConfig.livenessType;
        session.frameRate = serverConfig.frameRate;
        session.qualityLevel = serverConfig.qualityLevel;
        session.previewScale = serverConfig.previewScale;
        session.detectTimeLimit = serverConfig.detectTimeLimit;
        session.project = "liveness-sdk";
        session.initConfig();
        session.whiteBalanceEnabled = DetectUtils.isWhiteBalanceEnabled(appContext);
        session.exposureEnabled = DetectUtils.isExposureEnabled(appContext);

        //白平衡开启时读取白平衡配置，否则读取曝光配置
        int sequenceFrame;
        // sequenceFrame is element 1 of the frame_sequence array in the saved info JSON. It is 10
        // when the info string is empty, the element is missing or parsing fails; for example
        // {"frame_sequence":[3,8]} gives 8.
        if (session.whiteBalanceEnabled) {
            String info = (String) CommonUtils.getPreference(appContext, "white_balance_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    sequenceFrame = new JSONObject(info).getJSONArray("frame_sequence").optInt(1, 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sequenceFrame = 10;
                }
            } else {
                sequenceFrame = 10;
            }
        } else {
            String info = (String) CommonUtils.getPreference(appContext, "exposure_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    sequenceFrame = new JSONObject(info).getJSONArray("frame_sequence").optInt(1, 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sequenceFrame = 10;
                }
            } else {
                sequenceFrame = 10;
            }
        }
        session.sequenceFrame = sequenceFrame;
        // These starting values survive only where a branch below leaves the variable unassigned.
        int allFrame = 20;
        int threshold = 25;
        // all_frame on the white-balance path gives 25 for an empty info string, a missing key or
        // a parse failure. On the exposure path it gives 20 in all three cases, because the
        // initial 20 survives an empty string or a parse error.
        if (session.whiteBalanceEnabled) {
            String info = (String) CommonUtils.getPreference(appContext, "white_balance_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    allFrame = new JSONObject(info).optInt("all_frame", 25);
                } catch (JSONException e) {
                    e.printStackTrace();
                    allFrame = 25;
                }
            } else {
                allFrame = 25;
            }
        } else {
            String info = (String) CommonUtils.getPreference(appContext, "exposure_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    allFrame = new JSONObject(info).optInt("all_frame", 20);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        session.allFrame = allFrame;
        // Stays false; it only feeds the camera-facing expression when the camera is opened.
        boolean isFrontFacing = false;
        int trend;
        // trend is 0 on either path when the info string is empty, the key is missing or parsing
        // fails.
        if (session.whiteBalanceEnabled) {
            String info = (String) CommonUtils.getPreference(appContext, "white_balance_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    trend = new JSONObject(info).optInt("trend", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    trend = 0;
                }
            } else {
                trend = 0;
            }
        } else {
            String info = (String) CommonUtils.getPreference(appContext, "exposure_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    trend = new JSONObject(info).optInt("trend", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    trend = 0;
                }
            } else {
                trend = 0;
            }
        }
        session.trend = trend;
        // Defaults differ by path. White balance gives 10 for a missing key but keeps the initial
        // 25 for an empty info string or a parse failure; exposure gives 30 in all three cases.
        if (session.whiteBalanceEnabled) {
            String info = (String) CommonUtils.getPreference(appContext, "white_balance_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    threshold = new JSONObject(info).optInt("threshold", 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String info = (String) CommonUtils.getPreference(appContext, "exposure_info", "");
            if (!TextUtils.isEmpty(info)) {
                try {
                    threshold = new JSONObject(info).optInt("threshold", 30);
                } catch (JSONException e) {
                    e.printStackTrace();
                    threshold = 30;
                }
            } else {
                threshold = 30;
            }
        }
        session.threshold = threshold;

        //语音播放时长，单位为秒
        int configuredPlayTime = session.sessionState.audioPlayTime;
        serverConfig = session.serverConfig;
        int audioPlayTime = serverConfig.audioPlayTime;
        int audioMode = serverConfig.audioMode;
        // The condition holds exactly when audioMode is 2. Then a positive caller play time
        // replaces the server value after integer division by 1000, so 3500 gives 3, and any
        // repeatCount above 1 forces 0. Every other audio mode gives 0.
        if (audioMode != 0 && audioMode != 1 && audioMode == 2) {
            if (configuredPlayTime > 0) {
                audioPlayTime = configuredPlayTime / 1000;
            }
            if (session.serverConfig.repeatCount > 1) {
                audioPlayTime = 0;
            }
        } else {
            audioPlayTime = 0;
        }
        session.audioPlayTime = audioPlayTime;
        int[] sequence = session.buildSequence();
        // Type 5 always runs a single action; every other type uses the server's actionCount.
        int actionCount = session.livenessType == 5 ? 1 : session.serverConfig.actionCount;
        LivenessAlgorithm algorithm;
        session.algorithm = algorithm = new LivenessAlgorithm();
        // livenessType indexes LivenessType.values(), so it must be a valid ordinal or this throws
        // ArrayIndexOutOfBoundsException.
        LivenessType type = LivenessType.values()[session.livenessType];
        double playTime = session.audioPlayTime;
        double actionDuration = session.actionDuration;
        serverConfig = session.serverConfig;
        int minFaceSize = serverConfig.minFaceSize;
        int repeatCount = serverConfig.repeatCount;
        boolean qualityCheckEnabled = serverConfig.qualityCheckEnabled;
        // The face rectangle, landmark and action models are read as byte arrays and handed to the
        // native algorithm together with the server thresholds.
        byte[] rectModel = DetectUtils.readModel(appContext, ModelType.RECT);
        byte[] landmarkModel = DetectUtils.readModel(appContext, ModelType.LMK);
        byte[] actionModel = DetectUtils.readModel(appContext, ModelType.ACTION);
        String sessionApiKey = session.sessionState.apiKey;
        String deviceId = DetectUtils.getDeviceId(appContext);
        int qualityLevel = session.qualityLevel;
        long startTime = session.startTime;
        long detectTimeLimit = session.detectTimeLimit;
        serverConfig = session.serverConfig;
        // The negation turns the server's attackCheckDisabled flag into the enable flag the
        // algorithm takes.
        boolean initResult = algorithm.init(type, playTime, actionDuration, actionCount, minFaceSize, repeatCount,
                sequence, qualityCheckEnabled, rectModel, landmarkModel, actionModel, sessionApiKey, deviceId,
                qualityLevel, startTime, detectTimeLimit, serverConfig.blurThreshold, serverConfig.brightnessMin,
                serverConfig.brightnessMax, serverConfig.occlusionThreshold, serverConfig.yawThreshold,
                serverConfig.pitchThreshold, "", serverConfig.eyeOpenThreshold, !serverConfig.attackCheckDisabled,
                serverConfig.mouthOpenThreshold, serverConfig.integrityThreshold, serverConfig.centerOffset,
                serverConfig.faceSizeRatio, serverConfig.maxFaceRatio, serverConfig.motionThreshold,
                serverConfig.stableFrames, session.isPrivate);
        int currentType = session.livenessType;
        boolean flashLightEnabled;
        // Only types 3 and 7 follow the server's flashLightEnabled; every other type runs with
        // flash off.
        if (currentType == 3 || currentType == 7) { //闪光活体、距离闪光活体
            flashLightEnabled = session.serverConfig.flashLightEnabled;
        } else {
            flashLightEnabled = false;
        }
        session.algorithm.setFlashEnabled(flashLightEnabled);
        // With neither white balance nor exposure tuning enabled, the exposure stage is skipped;
        // otherwise the algorithm's light check is switched on.
        if (!session.whiteBalanceEnabled && !session.exposureEnabled) {
            session.exposureSkipped = true;
            synchronized (session.stateLock) {
                session.skipExposure.set(true);
            }
        } else {
            session.algorithm.enableLightCheck(true);
        }
        // The quality stage is skipped whenever the server disables quality checks.
        if (!session.serverConfig.qualityCheckEnabled) {
            synchronized (session.stateLock) {
                session.skipQuality.set(true);
            }
        }
        int storageMode = session.storageMode = session.serverConfig.storageMode;
        // For type 2, storageMode 2 turns storage video off; otherwise any non-zero
        // storageVideoMode requests storage video. needRecordStorageVideo is left unchanged when
        // storageVideoMode is 0.
        if (session.livenessType == 2) {
            if (storageMode == 2) {
                session.storageVideoMode = 0;
                session.needRecordStorageVideo = false;
            } else if (session.storageVideoMode != 0) {
                session.needRecordStorageVideo = true;
            }
        } else if (session.storageVideoMode != 0) {
            session.needRecordStorageVideo = true;
        }
        // The storage stage runs only for type 2 with a storageMode other than 1; every other
        // combination skips it.
        if (session.storageMode == 1 || session.livenessType != 2) {
            synchronized (session.stateLock) {
                session.skipStorage.set(true);
            }
        }
        session.initRecorder();
        // Distance flash gets its own preparation; every other type uses the default one.
        if (session.livenessType == 7) {
            session.prepareDistanceFlash();
        } else {
            session.prepareDefault();
        }
        CameraHelper cameraHelper = session.cameraHelper;
        // Frame size starts as the camera preview size, and rotateFrame swaps it; a 640x480
        // preview becomes 480 wide by 640 high.
        int previewWidth = session.frameWidth = cameraHelper.previewWidth;
        int previewHeight = session.frameHeight = cameraHelper.previewHeight;
        serverConfig = session.serverConfig;
        if (serverConfig.rotateFrame) {
            session.frameHeight = previewWidth;
            session.frameWidth = previewHeight;
        }
        session.applyCameraSetting(serverConfig.cameraSetting);
        // Stage skips by type: 2 skips prepare, record and action; 5 skips record; 3 skips
        // prepare, record and flash; 7 skips flash. Other types add nothing here. Each set is made
        // under stateLock, like the other skip flags.
        int livenessKind = session.livenessType;
        if (livenessKind == 2) {
            synchronized (session.stateLock) {
                session.skipPrepare.set(true);
                session.skipRecord.set(true);
                session.skipAction.set(true);
            }
        } else if (livenessKind == 5) {
            synchronized (session.stateLock) {
                session.skipRecord.set(true);
            }
        } else if (livenessKind == 3) {
            synchronized (session.stateLock) {
                session.skipPrepare.set(true);
                session.skipRecord.set(true);
                session.skipFlash.set(true);
            }
        } else if (livenessKind == 7) {
            synchronized (session.stateLock) {
                session.skipFlash.set(true);
            }
        }
        serverConfig = session.serverConfig;
        LivenessInfo livenessInfo = new LivenessInfo();
        livenessInfo.livenessMode = LivenessMode.valueOf(session.livenessType);
        float zoomRatio = serverConfig.zoomRatio;
        // screenMode indexes ScreenMode.values(), so it must be a valid ordinal; type 7 has
        // already forced it to 3.
        ScreenMode screenMode = ScreenMode.values()[session.screenMode];
        session.livenessInfo = livenessInfo;
        try {
            CameraHelper helper = session.cameraHelper;
            // Because isFrontFacing is false, the first argument is false when cameraFacing is 1
            // and true otherwise. An exception while opening is only printed, and no status
            // callback follows from it.
            helper.camera.open(!(helper.cameraFacing == 1 ? true : isFrontFacing),
                    helper.contextRef.get().getApplicationContext(), helper.callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point. A null listener or status callback returns silently, because there is nothing
     * to report to. A start made while another runs gets REQUEST_FREQUENTLY on its own callback;
     * every other rejection goes through onFinish or notifyError. Public
     * mode 3 goes straight to grant_access over the host list; every other mode requests license
     * and config first.
     */
    public void startLiveness(Context context, BaseDetectConfig megLiveDetectConfig,
                              ResultListener listener, StatusCallback clientCallback, final HttpSender sender) {
        if (listener == null || clientCallback == null) {
            return;
        }
        // Check and set are done under one lock, so two concurrent starts cannot both proceed. The
        // loser is answered on its own callback with REQUEST_FREQUENTLY, and the running start's
        // callbacks and isRunning are left as they are.
        synchronized (lock) {
            if (isRunning) {
                handleRequestFrequently(megLiveDetectConfig, clientCallback);
                return;
            } else {
                isRunning = true;
            }
        }
        this.resultListener = listener;
        this.detectCallback = clientCallback;
        // Reported after isRunning is claimed; onFinish clears it again.
        if (context == null) {
            ResultCode code = ResultCode.ILLEGAL_PARAMETER;
            onFinish(code.getOutsideCode(),
                    String.format(code.getMessage(), "Context"));
            return;
        }
        // Only the application context is stored, so the singleton keeps no reference to the
        // context object the caller passed.
        this.context = context.getApplicationContext();
        if (megLiveDetectConfig == null) {
            ResultCode code = ResultCode.ILLEGAL_PARAMETER;
            onFinish(code.getOutsideCode(),
                    String.format(code.getMessage(), "MegLiveDetectPrivateConfig"));
            return;
        }

        // The concrete config class selects the mode. A config of neither class leaves
        // isPrivateMode and both typed config fields as the previous run left them.
        if(megLiveDetectConfig instanceof DetectConfig2){
            isPrivateMode = false;
            publicConfig = (DetectConfig2) megLiveDetectConfig;
        }else if(megLiveDetectConfig instanceof DetectConfig){
            isPrivateMode = true;
            privateConfig = (DetectConfig) megLiveDetectConfig;
        }
        baseConfig = megLiveDetectConfig;


        // The bundled libraries are tried first. If that fails, private mode gives up, while
        // public mode loads the two caller-supplied paths, loading first whichever path contains
        // the checked substring; with a primary path lacking it and a secondary path containing
        // it, the secondary loads first.
        try {
            System.loadLibrary("megface_v5");
            System.loadLibrary("faceidlivenessv5");
        } catch (Throwable e) {
            if (isPrivateMode) {
                notifyError(ResultCode.LOAD_LIB_FAILED);
                return;
            } else {
                try {
                    if (TextUtils.isEmpty(publicConfig.primaryLibPath) || TextUtils.isEmpty(
                            publicConfig.secondaryLibPath)) {
                        notifyError(ResultCode.LOAD_LIB_FAILED);
                        return;
                    }
                    if (publicConfig.primaryLibPath.contains("megface")) {
                        System.load(publicConfig.primaryLibPath);
                        System.load(publicConfig.secondaryLibPath);
                    } else {
                        System.load(publicConfig.secondaryLibPath);
                        System.load(publicConfig.primaryLibPath);
                    }
                } catch (Throwable t) {
                    notifyError(ResultCode.LOAD_LIB_FAILED);
                    return;
                }
            }
        }

        // Reset before any request, so retryRequest counts from zero for this start.
        retryCount = 0;

        //私有化和公有云分别处理自己的配置信息
        if (isPrivateMode) {
            LivenessConfigItem item = privateConfig.getConfigItem();
            LivenessMode livenessMode = privateConfig.livenessMode;
            if (livenessMode == LivenessMode.Initiative_Flash) {
                //闪光活体判断参数，如未按要求传入直接退出检测
                Integer count = item.initiativeActionCount;
                int[] sequence = item.initiativeSequence;
                // A supplied sequence must pass isValidSequence. A null or zero count is then
                // filled with its length, so 3 entries give a count of 3, and a non-zero count
                // that differs from the length (2 against 3) is rejected. With no sequence, a
                // missing count defaults to 1.
                if (null != sequence && sequence.length > 0) {
                    if (!ActivityHelper.isValidSequence(sequence)) {
                        ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                        onFinish(code.getOutsideCode(),
                                String.format(code.getMessage(), "configItem"));
                        return;
                    }
                    if (null == count || 0 == count.intValue()) {
                        count = sequence.length;
                        item.setInitiativeActionCount(count);
                    } else if (count.intValue() != sequence.length) {
                        ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                        onFinish(code.getOutsideCode(),
                                String.format(code.getMessage(), "configItem"));
                        return;
                    }
                } else if (null == count || 0 == count.intValue()) {
                    item.setInitiativeActionCount(1);
                }
            } else if (livenessMode == LivenessMode.Meglive) {
                //动作活体类型的检测，默认不强制调用者传入动作列表，未按默认情况传入直接退出检测
                Integer count = item.actionCount;
                int[] sequence = item.actionSequence;
                // Same rules as the flash branch, except that with no sequence a missing count
                // defaults to 3.
                if (null != sequence && sequence.length > 0) {
                    if (!ActivityHelper.isValidSequence(sequence)) {
                        ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                        onFinish(code.getOutsideCode(),
                                String.format(code.getMessage(), "configItem"));
                        return;
                    }

                    if (null == count || 0 == count.intValue()) {
                        count = sequence.length;
                        item.setActionCount(count);
                    } else if (count.intValue() != sequence.length) {
                        ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                        onFinish(code.getOutsideCode(),
                                String.format(code.getMessage(), "configItem"));
                        return;
                    }
                } else if (null == count || 0 == count.intValue()) {
                    item.setActionCount(3);
                }
            }
            //请求鉴权的方式
            if (privateConfig.mode == 1) {
                if (TextUtils.isEmpty(privateConfig.url)) {
                    ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                    onFinish(code.getOutsideCode(),
                            String.format(code.getMessage(), "MegLiveDetectPrivateConfig:url"));
                    return;
                }
            } else if (privateConfig.mode == 2) {
                if (null == sender) {
                    ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                    onFinish(code.getOutsideCode(),
                            String.format(code.getMessage(), "getConfigCallback"));
                    return;
                }
                this.httpSender = sender;
            } else {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(), "MegLiveDetectPrivateConfig:mode"));
                return;
            }
        } else {
            // Public checks: a non-empty bizToken; a host starting with "http", which "https" also
            // satisfies; mode 0 or 3; and for mode 3 a non-empty configData, which
            // handleLicenseResponse decodes later.
            if (TextUtils.isEmpty(publicConfig.bizToken)) {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(), "MegLiveDetectConfig:bizToken"));
                return;
            }
            if (TextUtils.isEmpty(publicConfig.host)
                    || !publicConfig.host.startsWith("http")) {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(), "MegLiveDetectConfig:host"));
                return;
            }
            DetectConfig2 config = publicConfig;
            if (config.mode != 0
                    && config.mode != 3) {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(), "MegLiveDetectConfig:mode"));
                return;
            }
            if (config.mode == 3) {
                if (TextUtils.isEmpty(config.configData)) {
                    ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                    onFinish(code.getOutsideCode(),
                            String.format(code.getMessage(), "MegLiveDetectConfig:configData"));
                    return;
                }
            }
        }

        // A caller-supplied model path is loaded directly. Otherwise the raw resource named
        // faceidmodel is looked up in the app's package and loaded from its bytes.
        if (!TextUtils.isEmpty(baseConfig.modelPath)) {
            if (!ActivityHelper.loadModel(this.context, baseConfig.modelPath, null)) {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(), "MegLiveDetectConfig:modelPath"));
                return;
            }
        } else {
            AppContextHolder app = AppContextHolder.getInstance(context);
            int resId = app.context.getResources()
                    .getIdentifier("faceidmodel", "raw", AppContextHolder.packageName);
            byte[] faceModel = DetectUtils.readRawResource(this.context, resId);
            if (!ActivityHelper.loadModel(this.context, null, faceModel)) {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(), String.format(code.getMessage(), "faceidmodel"));
                return;
            }
        }
        // verticalDetection must be 1 to 3 and suggestVolume 0 to 100. When both are out of range,
        // only verticalDetection is reported.
        if (baseConfig.verticalDetection <= 0 || baseConfig.verticalDetection >= 4
                || baseConfig.suggestVolume < 0 || baseConfig.suggestVolume > 100) {
            ResultCode code = ResultCode.ILLEGAL_PARAMETER;
            if (baseConfig.verticalDetection <= 0 || baseConfig.verticalDetection >= 4) {
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(), "MegLiveDetectConfig:verticalDetection"));
                return;
            }
            onFinish(code.getOutsideCode(),
                    String.format(code.getMessage(), "MegLiveDetectConfig:suggestVolume"));
            return;
        }

        PackageManager pm = this.context.getPackageManager();
        // Needs a rear or front camera feature and API level 18 or newer.
        boolean isCamera = (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                && Build.VERSION.SDK_INT >= 18;
        if (!isCamera) { //设备不支持
            notifyError(ResultCode.DEVICE_NOT_SUPPORT);
            return;
        }
        Context appContext = this.context;
        // From API 23 the runtime permission check is used; earlier versions ask PackageManager
        // for the manifest grant.
        boolean hasCameraPermission = Build.VERSION.SDK_INT >= 23
                ? appContext.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                : appContext.getPackageManager().checkPermission("android.permission.CAMERA",
                appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!hasCameraPermission) { //缺少相机权限
            notifyError(ResultCode.NO_CAMERA_PERMISSION);
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Any network in the CONNECTED state counts as online; a null array counts as offline.
        NetworkInfo[] networks = manager.getAllNetworkInfo();
        boolean isNetwokeful = false;
        if (networks != null) {
            for (int i = 0; i < networks.length; i++) {//判断当前网络是否可用
                if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                    isNetwokeful = true;
                    break;
                }
            }
        }
        if (!isNetwokeful) {
            notifyError(ResultCode.NETWORK_ERROR);
            return;
        }
        // From here on, events are reported under the config's bizToken. The event buffers and the
        // tracker's index are reset before the first events are added.
        bizToken = baseConfig.bizToken;
        EventReporter.eventsCache = "";
        // The main event list is replaced under the EventReporter.class lock, the same lock
        // handleRequestFrequently takes for the pending list.
        synchronized (EventReporter.class) {
            EventReporter.events = new JSONArray();
        }
        EventTracker.project = "liveness-sdk";
        EventTracker tracker = EventTracker.Holder.instance;
        EventTracker.isFinished = false;
        EventTracker.eventIndex = 0;
        Map<String, Object> params = new HeaderBuilder(this.context).buildParams(bizToken);
        EventTracker.project = "liveness-sdk";
        // eventIndex was just reset to 0, so the device event carries index 1.
        int index = EventTracker.eventIndex + 1;
        params.put("index", index);
        EventTracker.project = "liveness-sdk";
        if (index == 0) {
            EventTracker.isFinished = false;
        }
        EventTracker.eventIndex = index;
        EventReporter.addEvent(tracker.buildDeviceEvent(params));
        EventTracker.project = "liveness-sdk";
        EventReporter.addEvent(tracker.createEvent("start_init", bizToken, 4));
        EventTracker.project = "liveness-sdk";
        EventReporter.addEvent(tracker.createEvent("start_get_license_and_config", megLiveDetectConfig.bizToken, 4));
        // License files live under the app's tmp_data directory.
        File tempDir = this.context == null ? null : new File(this.context.getFilesDir(), "tmp_data");
        String tempPath = (tempDir == null) ? "" : tempDir.getAbsolutePath();
        MegAuth.nativeSetLicencePath(tempPath);
        // DebugFlags.isDebugMode mirrors private mode. Request building, retry, response decoding
        // and initSession read it afterwards.
        if (baseConfig instanceof DetectConfig2) {
            DebugFlags.isDebugMode = false;
        } else if (baseConfig instanceof DetectConfig) {
            DebugFlags.isDebugMode = true;
        }

        MegAuth.nativeSetCloudPubkey(!DebugFlags.isDebugMode ? 1 : 0);
        // DetectorTask runs on its own thread while the license request below proceeds.
        new Thread(new DetectorTask(this)).start();
        // Private configs and public mode 0 go through requestLicense. Public mode 3 calls
        // grant_access on the primary host first, with the backups kept in list order for retries.
        if (isPrivateMode || publicConfig.mode != 3) {
            requestLicense();
            return;
        }
        ArrayList<String> hostList = new ArrayList<>();
        hostList.add(publicConfig.host);
        if (null != publicConfig.backupHosts && publicConfig.backupHosts.size() > 0) {
            hostList.addAll(publicConfig.backupHosts);
        }
        hostSelector = new HostSelector(hostList);
        if (hostSelector.hasNext()) {
            grantAccess(publicConfig, hostSelector.next());
        }
    }

    /**
     * Builds the encrypted request and sends it. Private mode 1 posts JSON to the caller's URL,
     * private mode 2 hands it to the caller's HttpSender under a 30 s timeout, and public mode
     * posts form fields to the host's get_license_and_config path. A reply goes to
     * onLicenseSuccess with this request's key, and a failure goes to retryRequest, which may call
     * this method again.
     */
    public final void requestLicense() {
        // 0 while the stored license still has remaining time, 1 otherwise; the value is sent as
        // is_update_license.
        int isUpdateLicense = ActivityHelper.getLicenseRemainTime(context) > 0 ? 0 : 1;
        // Clears the preference file named by prefsName at this moment; prefsName is reassigned
        // for this mode further down.
        if (null != context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    CommonUtils.prefsName, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }
        String authMsg = MegAuth.nativeGetContext(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A");
        // A fresh key is made for each request. It is sent inside the request data and used by
        // onLicenseSuccess to decrypt the reply, so the callbacks capture this value.
        final String key = ActivityHelper.generateKey();
        String requestData = generateRequestData(baseConfig, key, isUpdateLicense, authMsg);
        if (null == requestData) {
            return;
        }
        // prefsName and DetectUtils.privateMode both follow the mode flag, so private runs use a
        // separate preference file name.
        CommonUtils.prefsName = (DetectUtils.privateMode = DebugFlags.isDebugMode) ? "meglive_data_pe" : "meglive_data";
        if (DebugFlags.isDebugMode) {//私有化部署的处理逻辑
            if (privateConfig.mode == 1) {//直接请求后台接口获取配置信息
                DeltaUploader uploader = DeltaUploader.getInstance();
                Context appContext = context;
                String url = privateConfig.url;
                String token = privateConfig.bizToken;
                // onError receives the response body and is handled as the success path; onData
                // receives a status code and body and is handled as the failure path.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onError(String result) {
                        onLicenseSuccess(result, key);
                    }

                    @Override
                    public void onData(int statusCode, byte[] response) {
                        retryRequest(LivenessDetector.this, statusCode, response);
                    }
                };
                JSONObject body = new JSONObject();
                try {
                    // A null or empty token is sent as "default-token".
                    body.put("biz_token", CommonUtils.isNullOrEmpty(token) ? "default-token" : token);
                    body.put("data", requestData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", new HeaderBuilder(appContext).getUserAgent());
                JsonPostRequest request = new JsonPostRequest(uploader, url, body,
                        new ResponseSuccessListener(uploader, callback),
                        new ResponseErrorListener(uploader, callback), headers);
                // The shared request queue's timeout is set to 2000 before this request is added.
                RequestQueueManager.getInstance(appContext).timeoutMs = 2000;
                RequestQueueManager.getInstance(appContext).addRequest(request);
            } else if (privateConfig.mode == 2) {//通过回调交给业务方请求
                // Each mode 2 request creates its own Timer, and the field holds the latest one.
                timeoutTimer = new Timer();
                TimerTask timeoutTask = new TimerTask() {
                    @Override
                    public void run() {//超时处理
                        if (null != timeoutTimer) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        notifyError(ResultCode.NETWORK_TIME_OUT);
                    }
                };
                // Fires after 30000 ms unless a response handler cancels it first; firing reports
                // NETWORK_TIME_OUT.
                timeoutTimer.schedule(timeoutTask, 30000);

                httpSender.send(requestData, new ResponseHandler() {//回调开放给业务方
                    @Override
                    public void onSuccess(String result) {
                        if (null != timeoutTimer) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        onLicenseSuccess(result, key);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        if (null != timeoutTimer) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        retryRequest(LivenessDetector.this, statusCode, response);
                    }
                });
            } else {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(), String.format(code.getMessage(), "request_data_is_null"));
                return;
            }
        } else {// 公有云的处理逻辑
            DeltaUploader uploader = DeltaUploader.getInstance();
            Context appContext = context;
            String host = publicConfig.host;
            String token = publicConfig.bizToken;
            //timeout 单位为秒
            if (publicConfig.timeout <= 0) {
                publicConfig.timeout = 10;
            }
            int timeout = publicConfig.timeout;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onError(String result) {
                    onLicenseSuccess(result, key);
                }

                @Override
                public void onData(int statusCode, byte[] response) {
                    retryRequest(LivenessDetector.this, statusCode, response);
                }
            };
            HashMap<String, String> params = new HashMap<>();
            // biz_token is sent only when non-null, while data is always sent.
            if (token != null) {
                params.put("biz_token", token);
            }
            params.put("data", requestData);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", new HeaderBuilder(appContext).getUserAgent());
            uploader.post(appContext, host + "/faceid/v5/sdk/internal/get_license_and_config",
                    timeout * 1000, params, headers, callback);
        }
    }

    /**
     * Failure path for get_license_and_config. Private mode reports at once through
     * handleConfigError. Public mode counts attempts against maxRetryCount, where a non-positive
     * value becomes 2 and is written back to the config. With 2, the first failure sets retryCount
     * to 1 and retries, and the second reaches 2 and reports, so two requests are made in all.
     */
    public static void retryRequest(LivenessDetector sdk, int statusCode, byte[] response) {
        try {
            if (DebugFlags.isDebugMode) {
                sdk.handleConfigError(statusCode, response);
                return;
            }

            sdk.retryCount++;
            if (sdk.publicConfig.maxRetryCount <= 0) {
                sdk.publicConfig.maxRetryCount = 2;
            }
            if (sdk.retryCount < sdk.publicConfig.maxRetryCount) {
                sdk.requestLicense();
            } else {
                sdk.handleConfigError(statusCode, response);
            }
        } catch (Throwable t) {
            // If reporting throws, private mode first applies the same retry-budget check.
            // Otherwise the throwable is reported as LIVENESS_UNKNOWN_ERROR.
            if (DebugFlags.isDebugMode) {
                sdk.retryCount++;
                if (sdk.publicConfig.maxRetryCount <= 0) {
                    sdk.publicConfig.maxRetryCount = 2;
                }
                if (sdk.retryCount < sdk.publicConfig.maxRetryCount) {
                    sdk.requestLicense();
                    return;
                }
            }
            t.printStackTrace();
            ResultCode code = ResultCode.LIVENESS_UNKNOWN_ERROR;
            sdk.onFinish(code.getOutsideCode(), String.format(code.getMessage(), DetectUtils.getErrorMessage(t)));
        }
    }

    /**
     * Public mode 3 path. It first decodes the caller's configData locally through
     * handleLicenseResponse, which stores config but starts no session in this mode, then posts to
     * the host's grant_access path with a 2000 ms timeout. On success the reply is decrypted with
     * this call's key, the license is installed when flagged, expiry is checked and initSession
     * runs. On failure it calls itself with the next host, and after the last host
     * handleLicenseFailure decides the outcome.
     */
    public final void grantAccess(final BaseDetectConfig config, final String host) {
        final int isUpdateLicense = ActivityHelper.getLicenseRemainTime(context) > 0 ? 0 : 1;
        String authMsg = MegAuth.nativeGetContext(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A");
        final String key = ActivityHelper.generateKey();
        // A null request from a JSON failure is reported as ILLEGAL_PARAMETER before any network
        // call.
        String requestData = generateRequestData(config, key, isUpdateLicense, authMsg);
        if (null == requestData) {
            ResultCode code = ResultCode.ILLEGAL_PARAMETER;
            onFinish(code.getOutsideCode(), String.format(code.getMessage(), "request_data_is_null"));
            return;
        }
        // Clears the file named by the current prefsName, then fixes prefsName to the public name.
        if (null != context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    CommonUtils.prefsName, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }

        DetectUtils.privateMode = false;
        CommonUtils.prefsName = "meglive_data";
        // configData is decoded again on each host attempt, because every retry re-enters this
        // method. A false result means onFinish has already reported.
        if (!handleLicenseResponse(publicConfig.configData, null)) {
            return;
        }
        DeltaUploader uploader = DeltaUploader.getInstance();
        Context appContext = context;
        String token = config.bizToken;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String response = json.optString("result");
                    // The result field is Base64 text; it is decrypted with the key generated for
                    // this request and parsed as JSON.
                    byte[] response200 = Base64.decode(response, Base64.DEFAULT);
                    byte[] dst = MegDelta.decodeParameter(false, key, response200);
                    String responseBody = new String(dst);

                    JSONObject licenseResult = new JSONObject(responseBody);
                    String license = licenseResult.optString("license");
                    // A missing is_update_license counts as 1, so the license is installed unless
                    // the server sends 0. A non-zero native code fails with the label from
                    // getLicenseErrorMessage; 102, for example, gives bundleid_error.
                    int isUpdateLicense =
                            licenseResult.optInt("is_update_license", 1);
                    if (1 == isUpdateLicense) {
                        int code = MegAuth.nativeSetLicence(license);
                        if (0 != code) {
                            ResultCode errorCode = ResultCode.AUTHENTICATION_FAIL;
                            onFinish(errorCode.getOutsideCode(),
                                    String.format(errorCode.getMessage(), getLicenseErrorMessage(code)));
                            return;
                        }
                    }
                    // The native expiry value is stored multiplied by 1000, so 120 is stored as
                    // 120000. getLicenseRemainTime must then be positive for the session to start.
                    long expireTime = MegAuth.nativeGetExpireTime("MegLiveStill 3.0.0A");
                    CommonUtils.putPreference(context, "megvii_liveness_expiretime",
                            expireTime * 1000);
                    if (ActivityHelper.getLicenseRemainTime(context) <= 0) {
                        ResultCode errorCode = ResultCode.AUTHENTICATION_FAIL;
                        onFinish(errorCode.getOutsideCode(),
                                String.format(errorCode.getMessage(), "expire"));
                        return;
                    }
                    initSession(apiKey);
                } catch (JSONException e) {
                    ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                    onFinish(code.getOutsideCode(),
                            String.format(code.getMessage(), "jsonexception_200"));
                    return;
                }
            }

            @Override
            public void onData(int statusCode, byte[] response) {
                try {
                    // On failure, the next host is tried while any remain. Once they are used up,
                    // handleLicenseFailure decides; if that throws, any remaining host is tried,
                    // and otherwise the throwable ends as LIVENESS_UNKNOWN_ERROR.
                    if (hostSelector.hasNext()) {
                        grantAccess(publicConfig, hostSelector.next());
                    } else {
                        handleLicenseFailure(LivenessDetector.this, statusCode, response, isUpdateLicense);
                    }
                } catch (Throwable t) {
                    if (hostSelector.hasNext()) {
                        grantAccess(publicConfig, hostSelector.next());
                    } else {
                        ResultCode code = ResultCode.LIVENESS_UNKNOWN_ERROR;
                        onFinish(code.getOutsideCode(), String.format(code.getMessage(), DetectUtils.getErrorMessage(t)));
                    }
                }
            }
        };
        // Logs the encoded request and the target URL through Logger2.
        Logger2.log("grantAccess", "data = " + requestData);
        String url = host + "/faceid/v5/sdk/internal/grant_access";
        Logger2.log("grantAccess", "URL = " + url);
        HashMap<String, String> params = new HashMap<>();
        params.put("biz_token", token);
        params.put("data", requestData);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", new HeaderBuilder(appContext).getUserAgent());
        uploader.post(appContext, url, 2000, params, headers, callback);
    }

    /**
     * Maps a failed grant_access call after the last host. For a 400 reply, the body's error
     * string selects BIZ_TOKEN_DENIED, INVALID_BUNDLE_ID or ILLEGAL_PARAMETER, and an unparseable
     * body gives LIVENESS_UNKNOWN_ERROR. Any other status goes to onLicenseResult as
     * NETWORK_TIME_OUT for -1001 or INTERNAL_ERROR otherwise, which lets a license that still has
     * time continue.
     */
    public static void handleLicenseFailure(LivenessDetector sdk, int statusCode, byte[] response, int isUpdateLicense) {
        if (statusCode == 400) {
            try {
                JSONObject json = new JSONObject(new String(response));
                String error = json.optString("error", "");
                ResultCode code;
                if ("BAD_ARGUMENTS: biz_token".equals(error)) {
                    code = ResultCode.BIZ_TOKEN_DENIED;
                    sdk.notifyError(code);
                    return;
                } else if ("BAD_ARGUMENTS: bundle_id".equals(error) || "BAD_ARGUMENTS: auth_msg".equals(error)) {
                    code = ResultCode.INVALID_BUNDLE_ID;
                    sdk.notifyError(code);
                }else{
                    code = ResultCode.ILLEGAL_PARAMETER;
                    sdk.onFinish(code.getOutsideCode(), String.format(code.getMessage(), "request_data_error"));
                    return;
                }
            } catch (Throwable t) {
                ResultCode code = ResultCode.LIVENESS_UNKNOWN_ERROR;
                sdk.onFinish(code.getOutsideCode(), String.format(code.getMessage(), DetectUtils.getErrorMessage(t)));
            }
        } else {
            ResultCode code = statusCode == -1001 ? ResultCode.NETWORK_TIME_OUT : ResultCode.INTERNAL_ERROR ;
            sdk.onLicenseResult(isUpdateLicense,code);
        }
    }


    /**
     * Called when a detection is already running. For a private config, or a public config with a
     * different bizToken and a host, it builds a separate pending event list, indexed 0 to 2. This
     * list is kept apart from the running session's events. The call always ends with
     * REQUEST_FREQUENTLY on the given callback.
     */
    public final void handleRequestFrequently(BaseDetectConfig megLiveDetectConfig, StatusCallback callback) {
        boolean isOldConfig = false;
        DetectConfig2 config2 = null;

        if(megLiveDetectConfig instanceof DetectConfig2){
            config2 = (DetectConfig2) megLiveDetectConfig;
        }else if(megLiveDetectConfig instanceof DetectConfig){
            isOldConfig = true;
        }

        // By operator precedence this reads as isOldConfig || (config2 != null && a non-empty new
        // token that differs from the running bizToken && a non-empty host).
        if (isOldConfig || config2 != null && (!TextUtils.isEmpty(megLiveDetectConfig.bizToken) && !megLiveDetectConfig.bizToken.equals(
                bizToken))
                && !TextUtils.isEmpty(config2.host)) {
            // Only the pending list is replaced, so the running session's event list and cache
            // stay as they are.
            synchronized (EventReporter.class) {
                EventReporter.pendingEvents = new JSONArray();
            }
            EventReporter.pendingEventsCache = "";
            Map<String, Object> params = new HeaderBuilder(context).
                    buildParams(megLiveDetectConfig.bizToken);
            params.put("index", 0);
            EventTracker.project = "liveness-sdk";
            EventTracker tracker = EventTracker.Holder.instance;
            JSONObject jsonObject = tracker.buildDeviceEvent(params);
            EventReporter.addPendingEvent(jsonObject);
            EventTracker.project = "liveness-sdk";
            EventReporter.addPendingEvent(tracker.createIndexedEvent("start_init", megLiveDetectConfig.bizToken,
                    4, 1));
            EventTracker.project = "liveness-sdk";
            EventReporter.addPendingEvent(tracker.createIndexedEvent("fail_init:REQUEST_FREQUENTLY",
                    megLiveDetectConfig.bizToken, 4, 2));
        }
        // An immediate cancel upload is sent for a public config with context, host and token,
        // unless its mode is 3 or the saved server config sets cancelReportMode to 1. It carries a
        // snapshot of the pending events, or an empty array.
        if(!isOldConfig && null != context && null != config2 && null != config2.host && null != config2.bizToken){
            ServerConfig serverConfig = DetectUtils.getServerConfig(context);
            if(config2.mode != 3 && serverConfig.cancelReportMode != 1){
                String delta = DetectUtils.buildDelta(4, 3003, null, null, 0, 0.0f, null, 0);
                String logs = "";
                synchronized (EventReporter.class) {
                    if (null != EventReporter.pendingEvents
                            && EventReporter.pendingEvents.length() > 0) {
                        // The snapshot is also kept in pendingEventsCache.
                        logs = EventReporter.pendingEvents.toString();
                        EventReporter.pendingEventsCache = logs;
                    } else {
                        logs = (new JSONArray()).toString();
                    }
                }
                byte[] deltaBytes = MegDelta.getDeltaWithoutVideo(logs, delta, "");
                DeltaUploader.getInstance()
                        .upload(context, config2.host, config2.bizToken,
                                2, deltaBytes, null);
            }
        }
        ResultCode code = ResultCode.REQUEST_FREQUENTLY;
        // Reports with the bizToken field, which holds the running session's token rather than the
        // rejected config's.
        callback.onStatus(bizToken, code.getOutsideCode(), code.getMessage());
    }

    public void notifyError(ResultCode result) {
        onFinish(result.getOutsideCode(), result.getMessage());
    }

    /**
     * Central outcome reporter. REQUEST_FREQUENTLY only forwards the status. LIVENESS_FINISH
     * records pass_init and leaves isRunning set until onDetectResult clears it. Any other code
     * clears isRunning, records fail_init with the reason and, in public mode except for
     * LOAD_LIB_FAILED, uploads a cancel report. The status callback is then called and dropped, so
     * a later onFinish still records events but reaches no callback.
     */
    public void onFinish(int result, String resultReason) {
        if (result == ResultCode.REQUEST_FREQUENTLY.getOutsideCode()) {
            if (null != detectCallback) {
                detectCallback.onStatus(bizToken, result, resultReason);
            }
            return;
        }

        if (result == ResultCode.LIVENESS_FINISH.getOutsideCode()) {
            EventReporter.addEvent(buildTrackEvent("pass_init", bizToken, 4));
        } else {
            isRunning = false;//检测结束
            EventReporter.addEvent(buildTrackEvent("fail_init:" + resultReason, bizToken, 4));
            if (!isPrivateMode && result != ResultCode.LOAD_LIB_FAILED.getOutsideCode()) {
                reportCancel();
            }
        }
        if (null != detectCallback) {
            detectCallback.onStatus(bizToken, result, resultReason);
            detectCallback = null;
        }
    }

    //构建埋点事件，已结束时只记录包含 fail_detect 的事件，且不重复记录上一个事件
    private static JSONObject buildTrackEvent(String event, String token, int liveness) {
        EventTracker.project = "liveness-sdk";
        // The filter also drops a repeat of the previous event: building "pass_init" twice in a
        // row returns null the second time, because lastEvent matches.
        if ((!EventTracker.isFinished || event.contains("fail_detect")) && !TextUtils.isEmpty(event)
                && !event.equals(EventTracker.lastEvent)) {
            try {
                JSONObject object = new JSONObject();
                object.put("type", "track");
                object.put("project", EventTracker.project);
                object.put("event_id", UUID.randomUUID().toString());
                object.put("time", System.currentTimeMillis());
                object.put("event", event);
                JSONObject properties = new JSONObject();
                properties.put("liveness", liveness);
                properties.put("biz_token", token);
                properties.put("try_times", 0);
                // Pre-increments the shared EventTracker.eventIndex, so each built event takes the
                // next number from that counter.
                properties.put("index", ++EventTracker.eventIndex);
                object.put("properties", properties);
                EventTracker.lastEvent = event;
                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null when the event is filtered out or JSON building fails; callers pass the result
        // straight to EventReporter.addEvent.
        return null;
    }

    /**
     * Uploads the current events with a cancel delta for runs that have a context, public config,
     * host and token. It is skipped in mode 3 or when the saved server config sets
     * cancelReportMode to 1. Called from onFinish on public failures and from onDetectResult on
     * DATA_UPLOAD_FAIL.
     */
    public final void reportCancel(){
        if(null != context && null != publicConfig && null != publicConfig.host && null != bizToken){
            ServerConfig serverConfig = DetectUtils.getServerConfig(context);
            if(publicConfig.mode != 3 && serverConfig.cancelReportMode != 1){
                String delta = DetectUtils.buildDelta(4, 3003, null, null, 0, 0.0f, null, 0);
                byte[] deltaBytes = MegDelta.getDeltaWithoutVideo(EventReporter.getEventsString(), delta, "");
                DeltaUploader.getInstance()
                        .upload(context, publicConfig.host, bizToken,
                                2, deltaBytes, null);
            }
        }
    }

    /**
     * Final failure report for get_license_and_config. For a 400 reply, the body's error string
     * chooses the code as in handleLicenseFailure and is recorded in the fail event. -1001 is a
     * timeout, and any other negative status or any non-negative status other than 400 becomes
     * INTERNAL_ERROR. A 400 body that cannot be parsed is reported as LIVENESS_UNKNOWN_ERROR
     * without a fail event.
     */
    public final void handleConfigError(int statusCode, byte[] response) {
        ResultCode code;
        if (statusCode == 400) {
            try {
                JSONObject json = new JSONObject(new String(response));
                String error = json.optString("error", "");
                EventReporter.addEvent(buildTrackEvent("fail_get_license_and_config:" + error, bizToken, 4));
                if ("BAD_ARGUMENTS: biz_token".equals(error)) {
                    code = ResultCode.BIZ_TOKEN_DENIED;
                    notifyError(code);
                    return;
                } else if ("BAD_ARGUMENTS: bundle_id".equals(error) || "BAD_ARGUMENTS: auth_msg".equals(error)) {
                    code = ResultCode.INVALID_BUNDLE_ID;
                    notifyError(code);
                    return;
                }else{
                    code = ResultCode.ILLEGAL_PARAMETER;
                    onFinish(code.getOutsideCode(), String.format(code.getMessage(), "request_data_error"));
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                code = ResultCode.LIVENESS_UNKNOWN_ERROR;
                onFinish(code.getOutsideCode(), String.format(code.getMessage(), DetectUtils.getErrorMessage(t)));
                return;
            }
        } else if (statusCode < 0) {
            if (statusCode == -1001) {
                code = ResultCode.NETWORK_TIME_OUT;
                EventReporter.addEvent(buildTrackEvent("fail_get_license_and_config:" + code.getMessage(), bizToken, 4));
                notifyError(code);
            } else { // -1
                code = ResultCode.INTERNAL_ERROR;
                EventReporter.addEvent(buildTrackEvent("fail_get_license_and_config:" + code.getMessage(), bizToken, 4));
                onFinish(code.getOutsideCode(), code.getMessage());
            }
            return;
        } else { // statusCode > 0
            code = ResultCode.INTERNAL_ERROR;
            EventReporter.addEvent(buildTrackEvent("fail_get_license_and_config:" + code.getMessage(), bizToken, 4));
            onFinish(code.getOutsideCode(), code.getMessage());
        }
    }

    /**
     * Builds the license/config request as JSON, encodes it with MegDelta.encodeDelta and returns
     * unwrapped Base64; it returns null only on JSONException. Common fields carry the token, auth
     * message, bundle id, the caller's key and is_update_license. Private mode adds a nested
     * config object built from the private config item. Public mode adds the signature, language,
     * root flag, device ids and a config string holding only the options that configuredItems
     * marks.
     */
    public final String generateRequestData(BaseDetectConfig config, String key, int isUpdateLicense, String authMsg) {
        JSONObject request = new JSONObject();
        try {
            request.put("biz_token",
                        TextUtils.isEmpty(config.bizToken)? "default-token": config.bizToken);
            request.put("auth_msg", authMsg);
            String version = "MegLiveStill 5.7.14A";
            request.put("version", version);
            request.put("bundle_id", context.getPackageName());
            request.put("key", key);
            request.put("is_update_license", isUpdateLicense);
            request.put("os", "android");
            JSONObject object = new JSONObject();
            object.put("model", Build.MODEL);
            object.put("version", Build.VERSION.RELEASE);
            // model is a JSON string in public mode and a nested object in private mode; config
            // further down follows the same split.
            request.put("model", !DebugFlags.isDebugMode? object.toString(): object);

            if (DebugFlags.isDebugMode) {
                JSONObject configObject = new JSONObject();
                configObject.put("liveness_type", privateConfig.livenessMode.getIndex());
                // Fields follow the mode's ordinal. 0 sends the timeout, action count and optional
                // sequence; 1 sends the flash timeout and colour count; 2 sends both action and
                // flash fields plus an optional sequence; 3 sends distance and flash fields. Case
                // 2 unboxes initiativeActionCount, so it must be non-null there.
                switch (privateConfig.livenessMode.ordinal()) {
                    case 0:
                        configObject.put("liveness_timeout",
                                privateConfig.getConfigItem().livenessTimeout);
                        configObject.put("liveness_action_count",
                                privateConfig.getConfigItem().actionCount);
                        int[] sequence = privateConfig.getConfigItem().actionSequence;
                        if (null != sequence && sequence.length > 0) {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < sequence.length; i++) {
                                array.put(sequence[i]);
                            }
                            configObject.put("meglive_sequence", array);
                        }
                        break;
                    case 1:
                        configObject.put("flash_liveness_timeout",
                                privateConfig.getConfigItem().flashTimeout);
                        configObject.put("flash_color_count",
                                privateConfig.getConfigItem().flashColorCount);
                        break;
                    case 2:
                        configObject.put("liveness_timeout",
                                privateConfig.getConfigItem().initiativeLivenessTimeout);
                        configObject.put("liveness_action_count",
                                privateConfig.getConfigItem().initiativeActionCount.intValue());
                        configObject.put("flash_liveness_timeout",
                                privateConfig.getConfigItem().initiativeFlashTimeout);
                        configObject.put("flash_color_count",
                                privateConfig.getConfigItem().initiativeFlashColorCount);
                        int[] sequenceFlash = privateConfig.getConfigItem().initiativeSequence;
                        if (null != sequenceFlash && sequenceFlash.length > 0) {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < sequenceFlash.length; i++) {
                                array.put(sequenceFlash[i]);
                            }
                            configObject.put("meglive_sequence", array);
                        }
                        break;
                    case 3:
                        configObject.put("distance_liveness_timeout",
                                privateConfig.getConfigItem().distanceTimeout);
                        configObject.put("flash_liveness_timeout",
                                privateConfig.getConfigItem().distanceFlashTimeout);
                        configObject.put("flash_color_count",
                                privateConfig.getConfigItem().distanceFlashColorCount);
                        break;
                }
                // flash_light is sent for every mode except Meglive.
                if (privateConfig.livenessMode != LivenessMode.Meglive) {
                    configObject.put("flash_light",
                                     privateConfig.getConfigItem().flashLight ? 1: 0);
                }
                configObject.put("is_landscape",
                                 privateConfig.isLandscape ? 1: 0);
                // Each optional setting is sent only when its configuredItems flag is true.
                if (privateConfig.configuredItems.verticalShooting) {
                    configObject.put("vertical_shooting",
                                     privateConfig.verticalDetection);
                }
                if (privateConfig.configuredItems.changeVoice) {
                    configObject.put("liveness_change_voice",
                                     privateConfig.changeVoice ? 1: 0);
                }
                if (privateConfig.configuredItems.voiceLowest) {
                    configObject.put("voice_lowest",
                                     privateConfig.suggestVolume);
                }
                if (privateConfig.configuredItems.noVoice) {
                    configObject.put("no_voice",
                                     privateConfig.noVoice ? 1: 0);
                }
                if (privateConfig.configuredItems.showLogo) {
                    configObject.put("show_logo",
                                     privateConfig.showLogo ? 1: 0);
                }
                request.put("config", configObject);
            } else {
                request.put("apk_signature", CommonUtils.getSignatureSha256(context, context.getPackageName()));
                if (!TextUtils.isEmpty(config.language)) {
                    request.put("language", config.language);
                }
                int isRoot = DetectUtils.isRooted(context) ? 1: 0;
                JSONObject deviceRiskObject = new JSONObject();
                deviceRiskObject.put("is_root", isRoot);
                request.put("init_device_risk", deviceRiskObject.toString());
                request.put("did_v2", DeviceIdHelper.getDidV2(context));
                request.put("is_landscape", config.isLandscape ? 1: 0);
                JSONObject jsonObject18 = new JSONObject();
                if (config.configuredItems.verticalShooting) {
                    jsonObject18.put("vertical_shooting", config.verticalDetection);
                }
                if (config.configuredItems.changeVoice) {
                    jsonObject18.put("liveness_change_voice", config.changeVoice ? 1: 0);
                }
                if (config.configuredItems.voiceLowest) {
                    jsonObject18.put("voice_lowest", config.suggestVolume);
                }
                if (config.configuredItems.noVoice) {
                    jsonObject18.put("no_voice", config.noVoice ? 1: 0);
                }
                if (config.configuredItems.showLogo) {
                    jsonObject18.put("show_logo", config.showLogo ? 1: 0);
                }
                request.put("config", jsonObject18.toString());
            }
            // A missing device id is replaced by a new random UUID, which is saved so later
            // requests reuse it.
            String did = DetectUtils.getDeviceId(context);
            if (TextUtils.isEmpty(did)) {
                did = UUID.randomUUID().toString();
                DetectUtils.saveDeviceId(context, did);
            }
            request.put("did", did);
            request.put("sdk_internal_version", "3");
            request.put("sdk_version_number", "57905");
            byte[] videoData = MegDelta.encodeDelta(request.toString().getBytes());
            return Base64.encodeToString(videoData, Base64.NO_WRAP);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Delivers the session result once. DATA_UPLOAD_FAIL first records failed_upload and uploads a
     * cancel report. The listener is cleared and isRunning released only when a listener is
     * present, so a second delivery only repeats the upload-fail bookkeeping.
     */
    public void onDetectResult(ResultCode code, DetectResult result, byte[] originDelta, byte[] videoDelta) {
        if (code == ResultCode.DATA_UPLOAD_FAIL) {
            EventReporter.addEvent(buildTrackEvent("failed_upload", bizToken, livenessType));
            reportCancel();
        }
        DetectResultCallback callback = resultListener;
        if (callback != null) {
            callback.onResult(code.getOutsideCode(), code.getMessage(), result, originDelta, videoDelta);
            resultListener = null;
            isRunning = false;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Success handler for requestLicense. It records the success event, takes the result field of
     * the reply and passes it with the request key to handleLicenseResponse, which reports its own
     * failures. Anything thrown here becomes LIVENESS_UNKNOWN_ERROR.
     */
    public final void onLicenseSuccess(String result, final String key) {
        EventReporter.addEvent(buildTrackEvent("success_get_license_and_config", bizToken, 4));
        try {
            JSONObject json = new JSONObject(result);
            final String responseBody = json.optString("result");
            handleLicenseResponse(responseBody, key);
        } catch (Throwable t) {
            ResultCode code = ResultCode.LIVENESS_UNKNOWN_ERROR;
            onFinish(code.getOutsideCode(), String.format(code.getMessage(), DetectUtils.getErrorMessage(t)));
        }
    }

    /**
     * Decodes an encrypted license/config payload and stores its values; for private mode and
     * public mode 0 it then installs the license and starts the session. For public mode 3 it
     * stops after storing config and returns true, and grantAccess starts the session later. It
     * returns false after reporting through onFinish, and any exception becomes
     * LIVENESS_UNKNOWN_ERROR.
     */
    public final boolean handleLicenseResponse(String responseBody, String key) {
        try {
            if (responseBody == null || "".equals(responseBody)) {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(),
                                "response_result_is_null"));
                return false;
            }
            byte[] response = Base64.decode(responseBody, Base64.DEFAULT);
            // Mode 3 payloads come from the caller's configData, so the key passed in is ignored
            // and one is derived from bizToken instead.
            if (!DebugFlags.isDebugMode && publicConfig.mode == 3) {
                //由 bizToken 前 32 位推导解密 key
                String key32 = bizToken.substring(0, 32);
                StringBuilder sb = new StringBuilder(key32);
                for (int i = 0; i < 32; i++) {
                    sb.setCharAt(i, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNWPQRSTUVWXYZ"
                            .charAt((sb.charAt(i) ^ 1) % 62));
                }
                key = sb.toString();
            }
            // decodeParameter takes the private-mode flag, the key and the Base64-decoded bytes;
            // its output is parsed as JSON.
            byte[] dst = MegDelta.decodeParameter(DebugFlags.isDebugMode, key, response);
            responseBody = new String(dst);
            JSONObject licenseResult = new JSONObject(responseBody);
            String license = licenseResult.optString("license");
            int isUpdateLicense;
            // Private mode always installs the license; public mode follows is_update_license,
            // which defaults to 1.
            if (DebugFlags.isDebugMode) {
                isUpdateLicense = 1;
            } else {
                isUpdateLicense =
                        licenseResult.optInt("is_update_license", 1);
            }
            String bundleId = licenseResult.optString("bundle_id", "");

            apiKey = licenseResult.optString("api_key", "");

            CommonUtils.putPreference(context, "megvii_liveness_bundle_id", bundleId);
            // The current time is stored under a key equal to the bundle id value itself.
            CommonUtils.putPreference(context, bundleId, System.currentTimeMillis());
            // option_code is stored as 0 when absent.
            if (licenseResult.has("option_code")){
                int optionCode = licenseResult.optInt("option_code", 0);
                CommonUtils.putPreference(context, "megvii_liveness_option_code", optionCode);
            }else {
                CommonUtils.putPreference(context, "megvii_liveness_option_code", 0);
            }
            // parseLivenessConfig has already reported through onFinish when it returns false.
            if (!parseLivenessConfig(licenseResult)) {
                return false;
            }
            CommonUtils.putPreference(context, "megvii_liveness_bizToken", bizToken);
            DetectUtils.saveLanguage(context, baseConfig.language);
            EventReporter.addEvent(buildTrackEvent("start_detect", bizToken, livenessType));
            // Only private mode and public mode 0 reach the license install and initSession here.
            if (DebugFlags.isDebugMode || publicConfig.mode == 0) {
                if (isUpdateLicense == 1) {
                    int code = MegAuth.nativeSetLicence(license);
                    if (0 != code) {
                        ResultCode errorCode = ResultCode.AUTHENTICATION_FAIL;
                        onFinish(errorCode.getOutsideCode(),
                                String.format(errorCode.getMessage(), getLicenseErrorMessage(code)));
                        return false;
                    }
                }
                long expireTime = MegAuth.nativeGetExpireTime("MegLiveStill 3.0.0A");
                // Stored multiplied by 1000, so 120 becomes 120000; getLicenseRemainTime must then
                // be positive.
                CommonUtils.putPreference(context, "megvii_liveness_expiretime",
                        expireTime * 1000);
                if (ActivityHelper.getLicenseRemainTime(context) <= 0) {
                    ResultCode errorCode = ResultCode.AUTHENTICATION_FAIL;
                    onFinish(errorCode.getOutsideCode(),
                            String.format(errorCode.getMessage(), "expire"));
                    return false;
                }
                initSession(apiKey);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ResultCode code = ResultCode.LIVENESS_UNKNOWN_ERROR;
            onFinish(code.getOutsideCode(),
                    String.format(code.getMessage(), DetectUtils.getErrorMessage(t)));
            return false;
        }
        return true;
    }

    /**
     * Used after every grant_access host has failed. isUpdateLicense 0 means the stored license
     * still had time when the request was built, so the session starts with the apiKey decoded
     * earlier from configData. Otherwise the given code is reported.
     */
    public final void onLicenseResult(int isUpdateLicense, ResultCode code) {
        if (0 != isUpdateLicense) {
            onFinish(code.getOutsideCode(), code.getMessage());
        } else {
            initSession(apiKey);
        }
    }

    /**
     * Turns a native license result code into the detail text used in AUTHENTICATION_FAIL
     * messages; unmapped codes give an empty string.
     */
    public final String getLicenseErrorMessage(int code) {
        String msg;
        if (code == 1) {
            msg = "illegal_param";
        } else if (code == 2) {
            msg = "illegal_handle";
        } else if (code == 3) {
            msg = "illegal_index";
        } else if (code == 101) {
            msg = "expire";
        } else if (code == 102) {
            msg = "bundleid_error";
        } else if (code == 103) {
            msg = "license_error";
        } else if (code == 104) {
            msg = "model_error";
        } else if (code == -1) {
            msg = "algo_error";
        } else if (code == 201) {
            msg = "opengl_context_error";
        } else {
            msg = "";
        }
        return msg;
    }

    /**
     * Validates and stores liveness_config from a decoded response, and fails with configData when
     * the block is missing. In private mode the server's action count must match the caller's:
     * type 2 compares liveness_action_count with actionCount, and type 5 compares the length of
     * liveness_action_queue with initiativeActionCount. A queue of 2 against a count of 3 fails
     * with INCORRECT_ACTION_SEQUENCE. It then saves the risk, white-balance and exposure settings
     * that initSession reads, plus the whole block.
     */
    public final boolean parseLivenessConfig(JSONObject responseBody) throws JSONException {
        if (!responseBody.has("liveness_config")) {
            ResultCode code = ResultCode.ILLEGAL_PARAMETER;
            onFinish(code.getOutsideCode(),
                    String.format(code.getMessage(), "configData"));
            return false;
        }
        JSONObject livenessConfig = responseBody.getJSONObject("liveness_config");
        if (DebugFlags.isDebugMode) {
            DetectConfig config = privateConfig;
            int livenessType = livenessConfig.optInt("liveness_type");
            boolean isEquals = true;
            if (livenessType == 2) {
                int actionCount = livenessConfig.optInt("liveness_action_count");
                if (config.getConfigItem().actionCount.intValue() != actionCount) {
                    isEquals = false;
                }
            } else if (livenessType == 5) {
                JSONArray actionList = livenessConfig.optJSONArray("liveness_action_queue");
                // A missing queue counts as length 0.
                int length = actionList != null ? actionList.length(): 0;
                if (config.getConfigItem().initiativeActionCount.intValue() != length) {
                    isEquals = false;
                }
            }
            if (!isEquals) {
                ResultCode code = ResultCode.ILLEGAL_PARAMETER;
                onFinish(code.getOutsideCode(),
                        String.format(code.getMessage(),
                                "INCORRECT_ACTION_SEQUENCE"));
                return false;
            }
        }

        JSONObject deviceRiskConfigStr = null;
        // Risk config is saved only when present; otherwise the background thread receives null.
        if (livenessConfig.has("device_risk_config")) {
            deviceRiskConfigStr = livenessConfig.optJSONObject("device_risk_config");
            CommonUtils.putPreference(context,
                    "megvii_risk_config_v5",
                    DetectUtils.buildRiskConfig(deviceRiskConfigStr.toString()).toString());
        }
        final JSONObject finalDeviceRiskConfig = deviceRiskConfigStr;
        // Background thread: decodes the Base64 payload held in code, parses it together with the
        // risk config into LicenseData and publishes it on ActivityHelper.licenseData. Nothing
        // waits for it, so the session may start before it finishes, and its errors are only
        // printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = MegDelta.decodeParameter(false, "",
                            Base64.decode("ylUdkOBgdDjcrqhoE6R7TMmNgP91cssN36XJaP9T33C1RwDHMeofFaqQjn/xZvrUtl0XBVDQD4gb\nh4zAYTzXMhXSYkNWnLgbzqSgf4JDo2IX0osR2WjUjbV8Flhl5jFJvevWzMXJeC75QwTrChdTqhqs\nzfqCGRmx4cWVWKArALkaBnzfivi4u2fLouK1uAxuAmucopjr+iMZ9XL+d6pyCGsKWcn2w9O4B4YS\n8yHJFhtgC4NUBoV34LoP8UiQqw7LbhPTpOgbn3Iq9HI2v9yZsq5WKfkfawEP32rf7QlGiAv+5xbK\n51UwiRfUU6EBObyHl94CchudmuHF9SMfmEKFUYE4YddRcOJvKfpe2g42zhtRwx1gk23867EBsmAe\nHfM6MURsn4rBI950ItUEcYBvFh7KGnQA6qlamxjImWkKa4d8Z8EVoJXegj7ROUJDLO5Ss/fRRP6U\ncx9t/vdYH+LzCJSw9RNjl7tBn3Je7+IEtbta9z+ChJHCun4AhShe7ijW2W4BHGW3zusPjk4gpIKS\nu89yuP692amL1LusZKYKw637/F0mfW5aA9xvSBWrYnFpKST688P7axNNXzaCS+2dcfyqJ4XDH87I\nSjOINr593UMS6K9AYRfY9UFiursk/8m3w+5AQxmvxzg7elUCrbYVXhAlJFj4AhSFJREpiPupsoxH\nUmraN8AyTUCQAd+fPkb6452kpy/MrMf32mN2pMYbcBwbM48JTlbkegKxenHqbnD0d2Rw7sxpv3hb\nIoxRGVCl+vsBuCpiGIntc9eXcy+DYsYpuWExHgT+ZDPN8nZDsX8YYw15JzI4PGWIabmD+9in9Pz7\nYWQnX451p1ReBko0/AWVmiC1T4NXI+hwmEqToGKO4otS7aHeUJDLW2OFXm6S5f1yPw2LCPqiFNFF\nIgVyoYS/DvzQa7/W1CdRfjgSLO/HkGwbjUxYMwSFZhyBnKdbRyuc3IJaDJaY9VHhiQ8qIZCnzI0M\nc5qtsO3F0A2IgbQ7+hL4VN09OWmSIpgmNxkfLmnOTT8AwT1cdbI0l91GFoer3l7HKU6uJysEHPnx\ncAjMdLzyLR/iertdnSgwtqRjF6GF1GiWPJsOWQrE42Wo6CfVE19GIYwUobt2fgK8jm4T/suIwPff\nY3mOEEgmiYhibTTRkESNqL8m3ieck6WL2NHx8EDL403NxDXeIwSy424puoEPtQ9MEhSFnKU4xngI\nzCgfQ8Tf8PdF58OPhZ8jMr4s5nF4EiKE1JNKIbxjxV3R1JwENR5GL2EwWd6iSEzFBvj3ftdUlYWG\nS8ciyyeb5Y8AI+AI553P38EUiI/yDEdgovd1QhhevLO71IWyDoMgD3zoq3KMRkXLJG09ahCogMDi\ntdJuXXwxxSlfb9I+pN7QctIT89+aQ3kn/fmu+bjOeC4iQ3i6KqO87drM7VA7/j7C0XhHuDrD2VWu\nAF+76mukKvvsnVvtn3NG+GfMoj5yLWMz+HStRdoebdkKsoMW/QoFp1CIzT/D6FAJVvc10Kq1vzjV\n0AV3cDvL1WiRqMpdP5gP9cdfr3w5CwtCu1m7jh6AUUq3JhkjWLLqPLbhXyeitk8LRwG6ioqdW8Zk\nTPVVXhOGyB1fwllbLejYNaaEG7YulHIWPmq9h16gg8Del4CIHIEqJnbjJtz8ruCJlYT34G+reSRi\np/cSaeIwbn/iwXdpCuQDjPY0ursYy+sEpweTWSsYZX6gzpwcokUlrySS4EHzwTBJU0kCX8COaTm2\n92/oslNKSnguLpK9EPh8xcL+PulczMvNob8o/f2P8vXr7aTdBk/+1/F3McZpnoy8p6zq2BPsl8CV\nW5q+rZaa7BhdPmKQRoCchHKTGJPr0qPKi6QajofCVop5SLSwmU0qYHLWyZPjsyGinMBt7RwwRs+3\nsNTy9vcNDUIBb2g7GGaSEk5cVxNGSEmzhyHXpLCD83UYqocbg9ARjYAdujhgh05hvPNIsXLrTRfZ\nRkBMf8MmR+82Dj6wYRVqy6MYbxMNPTcOdQMV3TUtm5qrBTIdcsaEWYbC0Gs6LeK3gNaR4UWebwi6\nYHq9cad8dFKIAuoriSqQOykYrphl7VuDgzKLikRzBUCiF1icRKXyORPgwYUo0V7tdbyMVS36xZgw\nK7Ah6oS5AMLGlgXw1brgp70/KMu2zOBzOCjP595W5w9/hdES45codGnljAuUwjyY4S8Bs7FDXziA\ng844F7XhAred9BmjB5hcaGeO5aPtLPt5vBdRx1eFFzS735oCSNyHJ8lWshyBRWK0GTr/DPOd0tlx\nFDRCK2dMv/CQ5AV+g8qiVkr9GlxzZvaq1uagFsFAAgs79Bf7c//iNv0wV3Tw1hjZj0JuVN/38cmU\n3HvB4k7ZqS5YT/OVWBDdzRh0a1BLST6VI4eu+YtCqGYakKT6dbkwfxDuy/T2sQwqagApWuz6gh7D\nGkJfcyqnMtZiwXJMoTA5dtJbEQjqa2r8ne1RQ1WlB7CeXALHtYWRpK55HU3EDKLG0JwTcSQZo7sG\n8NAEheZqWn8hb0SKv6ohTMUmtRQrf80TYhqqCN4Z4QLNJeYVclZbccrLUs1ln1zISDjqkew5JP9E\nqcFqQTsH0B26gZkQkiKSq2kzH/gQqbQtISZJIwCeZGYk3md41ux8oEmZz2jAwNO7e8Pr+/HaAtM8\nw4nCd9J9V24hOI8jnfV4cYpJEwtaC87MRTohuBp2M4RrZEAXd2sfAiJ9wCzMArsQdWvFZRbURMr8\nNUT7lLTM46zPWs2EhkREWnWl/Q1IpXiz9pxP5g8Zwc6ZXOIwfos9qS0MRm/7jS1uRf6sTwXLMSg5\njiwBBDd4qNq796FA2OtcvQB5lryALydeeZjcQ/xn2rTiawT0yHDZTzp1KtT1k+zEqcpUHh7GqbA/\nfZ810JqTRaaqXpb0MhGukOg7saBUGViBbHaCCqVl1tdr/3wIhml8omyKQAnmNiFeGinstfp3bGfm\nKh8Q3oMQp9KLb23buoYEjaeDKAOXVIyuqgOteouS4zuM+gjMiwlFa53097C2AyET5Yt+C8HFUORW\nsARz/Plw9BI67z0pm77aq5c+TlvzGc/TQkUehjBlg4uJM4gGnBC0J0GPnN35eDXMLH9PW+jplFrr\nOUOVwVcxIe3Wy9QibUpuLq3FfnCbFV44wUlH3AJQ3Pum0nKZVmmDW2BO1rHnnw/n5VWNMwMBp2bv\niaGxgsLQZRWZdmeXGsDi+VhMv1hO4bOP3paNvVP1/IDXKind4cHnyaKooCciOVvA6IXzW8x4zZTk\n9ebgTRTvCbLWulfPZ2E8hGtnJOOMhI19ZlPxM+iG8+blSI7S8M5tMfsF3jYsbFzHwgquCujkgrBx\ntDZOx3JeNk+03ILTGjtP7QGiPMs8usYL13MX7Gl3hwWX7BUokCg1Sf1eSofQb18uQvJpXbRZ/puw\nZjF/XNz0wasO1b12wuAV2UEctjyCgqvZ2lhYTz3qBEaTfZHVh1Yy+W/Ux6uLXzlRtdTkTdmsQ4NG\n7TNbcN5rCJkMcMoR9Yjx+W/A701rspuXNXaxCS7pqy9Au4+pGPgl9g+WNcCg8B99HiGl16iSc9fg\nJyFAiJEa2d6uS16BcekYZhEEwTNdpiKaw7jQlgW9W2hDfZfufCgu53DAK2EHFY8DMOkuFDVAZHj2\n/vu8RZvkY0y1we+vDiY9ZsL9PNOA7vOwRI6LfeBlk5MpRkjBKWdsN3KjgLBmTu/iQj3ykNZsS6ta\nO5eQAYeYHZjYVeruh/zGxyZY8ed90lFroMv8pFEADf+TFbRNNpuzu4sTKht7HIUdSfpsybABLiqI\nxNHM8vD1ut1Rs+/52dxPkTMoTSNq6CPmhL4XiRTcM7bTr7/w4zWzUYa+DlfRxe91byT3qu58C1UF\nnreSpa9iMLh0TKRfQSgajDughAZpwhMcM7KttwqwAHfbOMDNiFyIc/pcL3czKUToGmiQ7pDuP46R\n3TMIV/NN7iyFLgM3q2KoXjmA0q26CQFDUmjUpTNqtg9GiWp4QAIBbdlHl/ysaSAHJBh67AYNqLPi\n1igBZZxoGNTHhRoXebqHGqGxlew9jxK2ioLULCzRytpDadSSRV2oIpkN4MCorHi7H5wk2S5fA9pC\n960poscmYRiIzZMrf6eMvbfrJoXn5DBazwReErQ8llt1/G2iPRki4idqGpU5JYcPgHuGDgnI6uWQ\npeYJN8vmj2IkTkKyRDWxLB/Y7lWaysjCOQjgoxPMh2nthEGbZ0M23pd2KUMKG6RXdHUIqGZ08a3U\n9lCvxxSrmobE7iINeNDgEWm2samcDepDGHJisKjS+baeobvDUSY/wigw8cl6VmjX941eajtrAqcy\nZdFnASdzGrlz9UybdN5DGOQrYwIMW34NXEggpMn8oPa5hsJNJSKvSpdiwXN9h9MD3Qt0AU27f0tw\nNCRE8B6oK/rn5djNhDCd4Q8umRCId4TFCPEV5x23FVRAX3Nwa3fEyAY6G72xiTUZetX2le+E2d/3\n+AV5+EyRxofaVYlCMsCW22FEaIeweBRWlqotJHtNVT1BKcqCYkISHPHgakEs+B6l7kjzvcXw1BBU\nAYv8GaBhiXcHBJdcFAOchwpzZDE8V9O7Zkeeq+EctRcMEt0tqS3JtRQ3RqretAXFawuvoxEK/avz\nVQ109qhhcVQXOo764Ez3QzNrhiqXbo6p0TGCmR/BlW8rjG3HgDG2FUzEUgutO3FE5hHrnog39Ona\ntSoCsJgxw9D7LASpc4VpSyOKg3uaj5msJY6XLV5bN5+bOcgjjfzkjhhujyf7vAFsFhjC6LaSPfiC\nXMjRf7CseIVWcVI5JXVXLjs7JCu7orLjz0xj0m6ftKznXvEdx0iUQ0MIDyhaw6aa6CCAoGT5xZVv\nbZ5l9aO/rpTFfIQT1y88lY43+qH0O7UXgfAc4mNqkzIz52joOkY3byqTThp9VaYWepJ/FdfeUk1H\nQZ5aZ7yQzibeFJ4qyt3vEYijTpLybjFNXUhmjLA5CvAhawepw2vQ+/5pTPDYp8t36aMYMeqlHbkz\nIOY4eItWBKDSxjYGrI5MzR1R8bU8DZnfcs2R5NnO2uv0ZLSCcOpiy5H5fLQLRPwIyenWfzK7K0LQ\nNJoAi44o5FrT2iIV/mhFQD59WP4lKWSlhzNpc2r2buefSh10oVNNFWiuIkVY3Jo+AktUY4r73coH\nNkX128zxckgRkXCmygcZUAD8AJPuoXua/lVv+MA0iaQVaMt1nyg+tmeDo3hbteg5k6dMijgv/hX3\niE8RBixI7aYCapAZ4E0VuAypn8QYE56jq08ieR54v7oxzttMcfiXGlZYnwUVqgpoxLE3RWIpZa9s\nrlPtDdLGmW31lduZmHp7O5AEcLEGVU+3lQJP8z0gSn13IzphsrerwTb1zj65CHH6V3XJUWKQ+lU2\nbbnnzFlKaZ8AKAunAuQtaQQkLTZ4mOP78PAmUX5JjdE5wltVeHfDJ/nnCEbNT+CoV45lW2pMlFBW\nxXi8dsVC6rowqcXlKIqQEOZRIPPe71s18ktAeIWgiX/QzEauxKFhD2tRjqEWfn0Om6vnBw5I8V6P\nRPZp3FVNqEgiy25jQFxpa/I/NiPOuDlW5ZD5aHITjWA87ioEpnwqHsT+Splcsede1VzNm0aLj3KY\nAsbj5f6yNWyaHzEkMN33oSd5+nqPbLAz3cAH47HmyGniADOzLq+aRfEBr2Dsl12hZMKhwPJjzSsW\n/AqZRUNqGwEkSgTyRLfv+m6qWo00hAtpIkr8biVLAqY5uqtUmYzCTCdPFvY17WOVo2SWb+hae0c8\n5ZRVsHc4TGgv2CPyZ5XFv3WMNBjUOx7O2CuxoLnN0YU++EbbS7elk7mAd/a7VBm24Vi6wFc+A7/t\ndoIZyrzMpOKcoMy73GcspqSWJvVYhMz3NXO8LJ/+pIqBn2KRlxNjJNO7fXcirCFxxGNm3IjrH8Je\nyymt19+a/bptBBN6IUu1WlnLOLf3Nxe7zRZDj06GbHzorX+894bZU85K3lI41UKpa3DUHqllWtTx\nNvu7xaVXsxLGKhOw5u52zBYI6JPJ/XzlPbFFVciKwgtuyiS1o8y0JMUBqZniSCAx01WStCP6FgiX\nGH2RK03J4lQPLDr/+CdKEiX/1IDCR2RNR0NlD0JutQD1VjkwD7AhVXO8olsaEf8VcG2xmXQlbjOM\nTrR5LtMui+fLF1PU9Nr4XQnHPCIfoSCH7AY43AibxcyZxvSCTbzGLpLebwlZrzFocsiFzkUlKtdg\n1KUHaxU1Rm9PoUB8JcyKkA78U+jIVlKYURqavSDL7hSeNEwYsr2N3tdqr/+yAG72eNxL1Ys1Ymez\nx7nwRbdQcTZFqd0PBwHFCYIC+M2VeMAyMUI+3gODi9H8hof9Ipe1m0xAf06fI5PJwvfZqiW2DW48\nkXv55z0JTFttYbPg2TIrNTXPNUK3t60mPnysf+KB/8T5JPZ4GqTGnfebCmKOrkv16iem/FYR9YUL\nbq94uNVFkWcU0RwRHFuOrB4jBm/M9mPgCEH6msmxTd1t4lwjhyRNTXeRPCbJFSxjHDBqMDn8YtR3\nHRWOmDlOWPrOThWWkd4jf47Z64DhUvNyo7sCOXEhhPQ3HdH6uGocPl84J9ScplZZi0flQxxfPt3y\n9lb3MvVUJLn+ZvrsUnPw74s=\n"
                                    .getBytes(), Base64.DEFAULT));
                    String data = new String(bytes);
                    JSONObject json = new JSONObject(data);
                    LicenseData licenseData = ActivityHelper.parseLicenseData(json,
                            finalDeviceRiskConfig);
                    ActivityHelper.licenseData = ActivityHelper.processLicenseData(context,
                            licenseData);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
        // livenessType keeps its previous value when the key is absent.
        if (livenessConfig.has("liveness_type")) {
            livenessType = livenessConfig.optInt("liveness_type");
        }
        // Status flags are saved as booleans, true only for the value 1 and false when the key is
        // absent.
        if (livenessConfig.has("new_whitebalance_open")) {
            int status = livenessConfig.optInt("new_whitebalance_open", 0);
            boolean whiteBalanceStatus = status == 1;
            CommonUtils.putPreference(context,
                    "white_balance_status",
                    whiteBalanceStatus);
        } else {
            CommonUtils.putPreference(context,
                    "white_balance_status", false);
        }

        // white_balance_info and exposure_info are the JSON strings initSession reads for
        // frame_sequence, all_frame, trend and threshold; an empty string there makes initSession
        // use its defaults.
        CommonUtils.putPreference(context,
                "white_balance_info",
                livenessConfig.has("white_balance") ?
                        livenessConfig.optJSONObject("white_balance").toString(): "");

        if (livenessConfig.has("new_exposure_open")) {
            int status = livenessConfig.optInt("new_exposure_open", 0);
            boolean exposureStatus = status == 1;
            CommonUtils.putPreference(context,
                    "exposure_status", exposureStatus);
        } else {
            CommonUtils.putPreference(context,
                    "exposure_status", false);
        }

        CommonUtils.putPreference(context,
                "exposure_info",
                livenessConfig.has("exposure") ?
                        livenessConfig.optJSONObject("exposure").toString(): "");

        // Replaced on every parse; it is empty when the key is absent.
        encryptVideoKey = livenessConfig.optString("encrypt_liveness_video_key", "");
        CommonUtils.putPreference(context,
                "megvii_liveness_config", livenessConfig.toString());
        return true;
    }
}
