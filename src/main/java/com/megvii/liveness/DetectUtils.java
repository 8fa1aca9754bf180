/*
 * Gathers static helpers used across the SDK: settings kept in one private SharedPreferences file,
 * the server config parsed from a stored JSON preference, JSON builders for deltas and device
 * parameters, raw resource reading, state-list drawables for buttons, and packing of recorded
 * videos into a single file. getServerConfig and buildRiskConfig fall back to an empty JSON object
 * on malformed input instead of throwing. fromPrivateConfig and fromDetectConfig turn the two
 * public config types into the SDK's own config classes.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared helpers: its settings file, configs, deltas and files.
 */
public class DetectUtils {
    /**
     * Every setting written by this class's own helpers goes to this one file, opened in
     * MODE_PRIVATE.
     */
    private static final String PREFS = "meglive_sdk";
    public static boolean privateMode;
    public static long lastClickTime;

    /** The screen's orientation as the layout code reads it. */
    public static class OrientationInfo {
        public boolean isLandscape;
        public int orientation;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion; children are removed first because File.delete fails on a non-empty
        // directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static String getDeviceParams(Context context) {
        // Combines HeaderBuilder's device fields with the saved biz token and serialises them as
        // one JSON object string.
        return new JSONObject(new HeaderBuilder(context).buildParams(getBizToken(context))).toString();
    }

    public static ServerConfig getServerConfig(Context context) {
        // An absent or empty stored value is parsed as an empty JSON object, and malformed JSON
        // falls back to the same empty object, so ServerConfig.from is never given a null.
        String stored = (String) CommonUtils.getPreference(context, "megvii_liveness_config", "");
        try {
            return ServerConfig.from(TextUtils.isEmpty(stored) ? new JSONObject() : new JSONObject(stored));
        } catch (JSONException e) {
            return ServerConfig.from(new JSONObject());
        }
    }

    public static boolean isWhiteBalanceEnabled(Context context) {
        // The stored value is cast and unboxed as a Boolean, with false passed in as the default;
        // isExposureEnabled below reads its flag the same way.
        return (Boolean) CommonUtils.getPreference(context, "white_balance_status", false);
    }

    public static boolean isExposureEnabled(Context context) {
        return (Boolean) CommonUtils.getPreference(context, "exposure_status", false);
    }

    /** The native engine reads all three models from the one model file. */
    public static byte[] readModel(Context context, ModelType type) {
        return ActivityHelper.modelData;
    }

    public static byte[] readRawResource(Context context, int resId) {
        // Resource id 0 is never a valid Android resource, so it returns null without touching
        // Resources.
        if (resId == 0) {
            return null;
        }
        // try-with-resources closes the stream on every path, including when read throws.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4 KB chunks until read returns -1 at end of stream; a read error returns
            // null rather than a partial array.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        // Returns an empty string when no id has been saved.
        return prefs(context).getString("device_id", "");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        // apply writes to disk asynchronously, but a read through the same preferences right
        // afterwards already sees the new value.
        prefs(context).edit().putString("device_id", deviceId).apply();
    }

    public static void saveLanguage(Context context, String language) {
        prefs(context).edit().putString("language", language).apply();
    }

    public static void applyLanguage(Context context, String language) {
        // A null or empty tag leaves the current locale unchanged.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // forLanguageTag takes BCP 47 tags such as "en-US"; updateConfiguration applies the locale
        // to this context's resources, so strings loaded afterwards use it.
        configuration.setLocale(Locale.forLanguageTag(language));
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static String getBizToken(Context context) {
        return prefs(context).getString("biz_token", "");
    }

    public static void saveBizToken(Context context, String bizToken) {
        prefs(context).edit().putString("biz_token", bizToken).apply();
    }

    public static void setConfigKey(Context context, String configKey) {
        prefs(context).edit().putString("config_key", configKey).apply();
    }

    public static String getErrorMessage(Throwable t) {
        // Yields for example "IOException:timeout"; a null message prints as "null".
        return t.getClass().getSimpleName() + ":" + t.getMessage();
    }

    public static String buildDelta(int liveness, int failCode, String failReason, String actions, int tryTimes,
                                    float duration, String extra, int index) {
        // Null strings are stored as empty so every key is present; a JSONException, which put
        // throws for a NaN or infinite duration, makes the method return an empty string.
        JSONObject delta = new JSONObject();
        try {
            delta.put("liveness", liveness);
            delta.put("fail_code", failCode);
            delta.put("fail_reason", failReason == null ? "" : failReason);
            delta.put("actions", actions == null ? "" : actions);
            delta.put("try_times", tryTimes);
            delta.put("duration", duration);
            delta.put("extra", extra == null ? "" : extra);
            delta.put("index", index);
        } catch (JSONException e) {
            return "";
        }
        return delta.toString();
    }

    public static String buildDeltaParams(Context context, String bizToken) {
        return new JSONObject(new HeaderBuilder(context).buildParams(bizToken)).toString();
    }

    public static boolean isRooted(Context context) {
        // Any one of three signs is enough: an su binary in either of two system paths, or build
        // tags that contain test-keys.
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists()
                || (Build.TAGS != null && Build.TAGS.contains("test-keys"));
    }

    public static JSONObject buildRiskConfig(String deviceRiskConfig) {
        try {
            // Malformed JSON yields an empty object instead of an exception.
            return new JSONObject(deviceRiskConfig);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static OrientationInfo getOrientationInfo(Context context) {
        OrientationInfo info = new OrientationInfo();
        // isLandscape comes from the stored server config and orientation from the live
        // Configuration, so the two can disagree.
        info.isLandscape = getServerConfig(context).isLandscape;
        info.orientation = context.getResources().getConfiguration().orientation;
        return info;
    }

    public static BaseDetectConfig fromPrivateConfig(MegLiveDetectPrivateConfig privateConfig) {
        // Only the token, language, url and mode are copied; every other DetectConfig field keeps
        // its default.
        DetectConfig config = new DetectConfig();
        config.bizToken = privateConfig.getBiztoken();
        config.language = privateConfig.getLanguage();
        config.url = privateConfig.getUrl();
        config.mode = privateConfig.getMode();
        return config;
    }

    public static BaseDetectConfig fromDetectConfig(MegLiveDetectConfig detectConfig) {
        // Only the token, language and host are copied; imageStepSize keeps its -1 default, and
        // the other DetectConfig2 fields stay null or 0.
        DetectConfig2 config = new DetectConfig2();
        config.bizToken = detectConfig.getBizToken();
        config.language = detectConfig.getLanguage();
        config.host = detectConfig.getHost();
        return config;
    }

    public static Drawable createSelectorDrawable(Context context, int pressedRes, int normalRes) {
        // Order matters: StateListDrawable uses the first entry whose state set matches, and the
        // empty set matches every state, so the pressed entry must come first;
        // createCheckboxDrawable below follows the same rule.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedRes));
        drawable.addState(new int[]{}, context.getResources().getDrawable(normalRes));
        return drawable;
    }

    public static Drawable createCheckboxDrawable(Context context, int checkedRes, int uncheckedRes) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(checkedRes));
        drawable.addState(new int[]{}, context.getResources().getDrawable(uncheckedRes));
        return drawable;
    }

    /** Packs the recorded videos with a JSON index into one file. */
    public static File packScreenFile(String label, List<VideoItem> items, String dir, String fileName, String token)
            throws IOException {
        // Output format: one JSON header line with label, biz_token and count, then for each item
        // a "type:length" line followed directly by that video's raw bytes, so two clips give the
        // header and two such blocks; an existing file with this name is overwritten.
        File out = new File(dir, fileName);
        JSONObject index = new JSONObject();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            index.put("label", label);
            index.put("biz_token", token);
            index.put("count", items.size());
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            stream.write((index.toString() + "\n").getBytes());
            for (VideoItem item : items) {
                File video = new File(item.path);
                // The byte length is written before the data, so a reader can tell where this
                // video ends and the next type line begins.
                stream.write((item.type + ":" + video.length() + "\n").getBytes());
                try (FileInputStream in = new FileInputStream(video)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        stream.write(buffer, 0, read);
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException so callers handle one exception type; stream
            // errors propagate unchanged, and a missing video throws FileNotFoundException after
            // the earlier parts are already written.
            throw new IOException(e);
        }
        return out;
    }
}
