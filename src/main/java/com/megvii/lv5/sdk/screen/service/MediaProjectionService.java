/*
 * Runs a bound service that holds the screen-capture objects (projection manager, projection,
 * virtual display, recorder) and passes the finished video to the liveness session that started
 * it. Clients reach the instance through the binder's weak reference and set the public fields
 * directly. The main path is stopRecording. It tears down the recorder, and for certain session
 * steps it reports tracking events, checks the video, packs it with the session's other video
 * items and stores the packed path. The resulting detectResult then either goes to the session's
 * startScreenRecord or leads to a locked ready-and-reset of the session, and onDestroy calls this
 * path before releasing the display and projection.
 */
package com.megvii.lv5.sdk.screen.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.megvii.liveness.DetectResultCallback;
import com.megvii.liveness.DetectSession;
import com.megvii.liveness.DetectSession.ScreenRecordCallback;
import com.megvii.liveness.DetectUtils;
import com.megvii.liveness.EventReporter;
import com.megvii.liveness.EventTracker;
import com.megvii.liveness.RecordListener;
import com.megvii.liveness.CommonUtils;
import com.megvii.liveness.VideoItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaProjectionService extends Service {

    public static final int initialState = 0;
    public Activity activity;
    public VirtualDisplay virtualDisplay;
    public DisplayMetrics displayMetrics;
    public MediaProjectionManager projectionManager;
    public MediaRecorder mediaRecorder;
    public MediaProjection mediaProjection = null;
    public File videoFile;
    public boolean recorderEnabled;
    /**
     * Must be true, together with a non-null mediaRecorder, for stopRecording to do anything; that
     * method clears it again at its end.
     */
    public boolean recording;
    /**
     * stopRecording casts this to DetectSession.ScreenRecordCallback without checking, so only
     * that listener type may be stored here.
     */
    public RecordListener recordListener;
    /**
     * Read only in onDestroy: the projection is stopped and dropped only while this is false.
     */
    public boolean projectionStopped = false;

    public static class ServiceBinder extends Binder {
        /**
         * Held weakly so a binder kept by a client does not keep the service alive; callers must
         * check get() for null.
         */
        public WeakReference<MediaProjectionService> service;

        public ServiceBinder(MediaProjectionService service) {
            this.service = new WeakReference<MediaProjectionService>(service);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // Runs first so the recorder is stopped and its file handed on before the virtual display
        // feeding it is released.
        stopRecording();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            if (!projectionStopped) {
                mediaProjection.stop();
                mediaProjection = null;
                projectionStopped = false;
            }
        }
        if (projectionManager != null) {
            projectionManager = null;
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    public void stopRecording() {
        // Does nothing unless a recorder exists and recording is flagged, and the recorder is
        // nulled below, so a second call (for example from onDestroy after an explicit stop) is a
        // no-op.
        if (mediaRecorder != null && this.recording) {
            // Any failure in stop, reset or release is swallowed; a failed stop still resets and
            // releases, and the recorder is dropped so a later call does not touch it again.
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder = null;
            if (recordListener != null) {
                // Captured while the field is still set; its path becomes the session's videoPath
                // below.
                File file = videoFile;
                ScreenRecordCallback recordCallback = (ScreenRecordCallback) recordListener;
                // Only the flashing, finish and white balance steps keep the recorded video
                // For any other step the fields are cleared and the session is left untouched.
                if (recordCallback.session.step != 12) {
                    if (recordCallback.session.step != 14) {
                        if (recordCallback.session.step != 17) {
                            videoFile = null;
                            recording = false;
                            recordListener = null;
                            return;
                        }
                    }
                }
                // The video is examined only when the session has a current result and a non-empty
                // token; otherwise the else-if branch below marks a session that still needs a
                // video as failed.
                DetectResultCallback currentResult = recordCallback.session.currentResult();
                if (currentResult != null && !TextUtils.isEmpty(recordCallback.session.config.token)) {
                    DetectSession detectSession = recordCallback.session;
                    EventTracker.project = detectSession.project;
                    EventTracker tracker = EventTracker.Holder.instance;
                    EventReporter.report(tracker.createEvent("scrn_video_generate", detectSession.bizToken, detectSession.livenessType));
                    // videoFile must be non-null by this point; the checks and packing below read
                    // the session's videoPath set here.
                    recordCallback.session.videoPath = file.toString();
                    if (!TextUtils.isEmpty(recordCallback.session.videoPath)) {
                        EventTracker.project = detectSession.project;
                        EventReporter.report(tracker.createEvent("scrn_video_detect", detectSession.bizToken, detectSession.livenessType));
                        // checkVideo picks the outcome: pass leads to packing, fail reports an
                        // event and sets detectResult to 5.
                        if (detectSession.checkVideo(detectSession.videoPath)) {
                            EventTracker.project = detectSession.project;
                            EventReporter.report(tracker.createEvent("scrn_video_detect_pass", detectSession.bizToken, detectSession.livenessType));
                            File livenessDir = new File(recordCallback.session.context.getFilesDir(), "livenessFile");
                            // The label stays empty for any liveness type other than 1, 2 or 3;
                            // for example type 3 packs under "flash".
                            String label = "";
                            if (detectSession.livenessType == 1) {
                                label = "still";
                            } else if (detectSession.livenessType == 2) {
                                label = "meglive";
                            } else if (detectSession.livenessType == 3) {
                                label = "flash";
                            }
                            // The recording joins the session's item list only when the session
                            // asks for it, so the list may hold only earlier items or be empty.
                            if (detectSession.isVideoNeeded()) {
                                detectSession.videoItems.add(new VideoItem(
                                        detectSession.videoPath,
                                        "video",
                                        "",
                                        true));
                            }
                            List<VideoItem> list = recordCallback.session.videoItems;
                            // A null or empty list skips packing, leaving detectResult as it was.
                            if (list != null && list.size() > 0) {
                                try {
                                    // Packs every item into a single file in the app's
                                    // livenessFile directory, using the label and the session
                                    // token.
                                    File packScreenFile = DetectUtils.packScreenFile(label, list, livenessDir.getAbsolutePath(), "screen_file.megvii", recordCallback.session.config.token);
                                    String absolutePath = packScreenFile.getAbsolutePath();
                                    recordCallback.session.resultHolder.setScreenFilePath(absolutePath);
                                    CommonUtils.loadVideoMetadata(recordCallback.session.videoPath);
                                    // The raw recording is deleted only after the packed path is
                                    // stored, so a packing failure leaves it on disk.
                                    new File(recordCallback.session.videoPath).delete();
                                } catch (Throwable th) {
                                    // Any throwable from packing, path storage or metadata loading
                                    // sets detectResult to 7 and sends a detect-fail event built
                                    // inline.
                                    recordCallback.session.detectResult = 7;
                                    EventTracker.project = detectSession.project;
                                    String bizToken = detectSession.bizToken;
                                    int livenessType = detectSession.livenessType;
                                    JSONObject event;
                                    // Built only when tracking is enabled and the last event sent
                                    // was not this same one, so back-to-back identical failures
                                    // are sent once; otherwise null is passed to report.
                                    if (!EventTracker.disabled && !TextUtils.isEmpty("scrn_video_detect_fail")
                                            && !"scrn_video_detect_fail".equals(EventTracker.lastEvent)) {
                                        try {
                                            event = new JSONObject();
                                            event.put("type", "track");
                                            event.put("project", EventTracker.project);
                                            event.put("event_id", UUID.randomUUID().toString());
                                            event.put("time", System.currentTimeMillis());
                                            event.put("event", "scrn_video_detect_fail");
                                            JSONObject properties = new JSONObject();
                                            properties.put("liveness", livenessType);
                                            properties.put("biz_token", bizToken);
                                            properties.put("try_times", 0);
                                            // Pre-increment gives each built event the next shared
                                            // index, e.g. 4 when the counter was 3.
                                            properties.put("index", ++EventTracker.eventIndex);
                                            event.put("properties", properties);
                                            // Recording the name here is what suppresses an
                                            // immediate repeat of this event.
                                            EventTracker.lastEvent = "scrn_video_detect_fail";
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            event = null;
                                        }
                                    } else {
                                        event = null;
                                    }
                                    EventReporter.report(event);
                                }
                            }
                        } else {
                            EventTracker.project = detectSession.project;
                            EventReporter.report(tracker.createEvent("scrn_video_detect_fail", detectSession.bizToken, detectSession.livenessType));
                            recordCallback.session.detectResult = 5;
                        }
                    }
                } else if (recordCallback.session.isVideoNeeded()) {
                    DetectSession session = recordCallback.session;
                    EventTracker.project = session.project;
                    String bizToken = session.bizToken;
                    int livenessType = session.livenessType;
                    JSONObject event;
                    if (!EventTracker.disabled && !TextUtils.isEmpty("scrn_video_detect_fail")
                            && !"scrn_video_detect_fail".equals(EventTracker.lastEvent)) {
                        try {
                            event = new JSONObject();
                            event.put("type", "track");
                            event.put("project", EventTracker.project);
                            event.put("event_id", UUID.randomUUID().toString());
                            event.put("time", System.currentTimeMillis());
                            event.put("event", "scrn_video_detect_fail");
                            JSONObject properties = new JSONObject();
                            properties.put("liveness", livenessType);
                            properties.put("biz_token", bizToken);
                            properties.put("try_times", 0);
                            properties.put("index", ++EventTracker.eventIndex);
                            event.put("properties", properties);
                            EventTracker.lastEvent = "scrn_video_detect_fail";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = null;
                        }
                    } else {
                        event = null;
                    }
                    EventReporter.report(event);
                    recordCallback.session.detectResult = 7;
                }
                // Non-zero with a current result hands the code to startScreenRecord; zero marks
                // the session ready and resets its detection.
                int detectResult = recordCallback.session.detectResult;
                if (detectResult != 0) {
                    if (recordCallback.session.currentResult() != null) {
                        recordCallback.session.startScreenRecord(recordCallback.session.detectResult);
                    }
                } else {
                    // Flag and reset happen together under the session's lock, so code
                    // synchronising on that lock sees both or neither.
                    synchronized (recordCallback.session.lock) {
                        recordCallback.session.readyFlag.set(true);
                        recordCallback.session.resetDetect();
                    }
                }
            }
            // Cleared on every path that reached the session logic; the early return above clears
            // the same three fields for the other steps.
            videoFile = null;
            recording = false;
            recordListener = null;
        }
    }
}
