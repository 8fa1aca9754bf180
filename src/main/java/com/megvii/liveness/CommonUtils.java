/*
 * Static helpers for argument checks, null-safe equality and hashing, TextView line limits, video
 * metadata, app signature hashing, typed SharedPreferences access and HTTP header parsing.
 * loadVideoMetadata writes its results into the public static fields, so each call replaces the
 * previous video's values and readers see whichever call ran last. putPreference and getPreference
 * both use the store named by prefsName. parseCacheHeaders uses parseHttpDate for its date headers
 * and turns a response into a Volley cache entry; MultipartRequest calls it together with
 * parseCharset when it parses a network response.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import com.android.volley.Cache;

import org.apache.http.client.utils.DateUtils;

public class CommonUtils {
    //视频 相关参数信息
    public static long fileSizeKb = 0;
    /**
     * Duration in seconds, rounded to two decimals. This field and the other video fields are
     * reset to 0 at the start of every loadVideoMetadata call and then filled in by that call.
     */
    public static float durationSec = 0f;
    public static float frameRate;
    public static int videoWidth = 0;
    public static int videoHeight = 0;
    /**
     * Name of the preferences store used by putPreference and getPreference. It has no default, so
     * it must be assigned before those methods can reach the intended store.
     */
    public static String prefsName;

    /**
     * Returns obj unchanged, so the check can be used inline. A null throws
     * IllegalArgumentException, and the exception text starts with message.
     */
    public static <T> T requireNonNull(final T obj, final String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message + " may not be null");
        }
        return obj;
    }

    /**
     * Accepts text only if it has at least one non-whitespace character. The scan stops at the
     * first such character. Null, empty and all-whitespace input such as "  " all throw
     * IllegalArgumentException.
     */
    public static <T extends CharSequence> T requireNotBlank(final T text,
                                                             final String message) {
        final T s = requireNonNull(text, message);
        for (int i = 0; i < s.length(); ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return text;
            }
        }
        throw new IllegalArgumentException(message + " may not be blank");
    }

    public static int requireNonNegative(final int value, final String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message + " may not be negative");
        }
        return value;
    }

    public static boolean isNullOrEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean objectsEqual(final Object a, final Object b) {
        // Two nulls count as equal, and a null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    public static int hashCombine(final int partialHash, final Object obj) {
        // Folds one more value into a running hash. For example, hashCombine(1, "a") gives 37 * 1
        // + 97 = 134, and a null value adds 0.
        return 37 * partialHash + (obj == null ? 0 : obj.hashCode());
    }

    /**
     * Caps the view at maxLines and ends cut-off text with an ellipsis. It also adds lineSpacing
     * to each line's height, with the spacing multiplier left at 1.
     */
    public static void limitTextLines(final TextView textView,
                                      final int maxLines, final int lineSpacing) {
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLineSpacing(lineSpacing, 1.0F);
    }

    /**
     * All five fields are reset before anything is read, so a null path leaves zeros rather than
     * the last video's values. If duration, width or height cannot be parsed, the exception leaves
     * the method after the retriever is released, and the file size is then never read.
     */
    public static void loadVideoMetadata(final String path) {
        // initialize video metadata
        CommonUtils.durationSec = 0f;
        CommonUtils.videoWidth = 0;
        CommonUtils.videoHeight = 0;
        CommonUtils.frameRate = 0f;
        CommonUtils.fileSizeKb = 0;

        // read video metadata by MediaMetadataRetriever; it is released once read
        if (path == null)
            return;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            CommonUtils.durationSec = Integer.parseInt(videoDuration) / 1000.0f;
            DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Rounds to two decimals, with a dot in any locale: 2500 ms gives 2.5, formatted "2.50",
            // parsed back as 2.5.
            CommonUtils.durationSec = Float.parseFloat(decimalFormat.format(CommonUtils.durationSec));
            CommonUtils.videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            CommonUtils.videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // 帧数读取失败时帧率保持为 0
            try {
                String frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                // Milliseconds per frame is the duration divided by the frame count, and frames
                // per second is 1000 over that. For example, 2000 ms with 60 frames gives about
                // 33.3 ms per frame and a frame rate of 30.
                CommonUtils.frameRate = 1000f / (Integer.parseInt(videoDuration) * 1.f / Long.valueOf(frameCount));
            } catch (Throwable e) {
            }
        } finally {
            try {
                // Runs on every exit from the try block, including a parse exception, so the
                // retriever is always freed.
                retriever.release();
            } catch (IOException e) {
            }
        }

        // 获取视频文件大小
        File videoFile = new File(path);
        if (videoFile.exists()) {
            // Integer division truncates the size. A 1500-byte file records 1 KB, and any file
            // under 1024 bytes records 0.
            CommonUtils.fileSizeKb = videoFile.length() / 1024;
        }
    }

    /**
     * Hashes only the first signing certificate of package pname and returns the digest as
     * lowercase hex, two characters per byte. If the package is unknown or the digest step throws,
     * it returns an empty string.
     */
    public static String getSignatureSha256(Context context, String pname) {
        String str = "";
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pname,
                    PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md;

            try {
                md = MessageDigest.getInstance("SHA256");
                byte[] publicKey = md.digest(cert);
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < publicKey.length; i++) {
                    // Masking with 0xFF maps a negative byte into 0..255. The padding keeps two
                    // digits per byte, so 0x0A becomes "0a" rather than "a".
                    String appendString = Integer.toHexString(0xFF & publicKey[i]);
                    if (appendString.length() < 2)
                        hexString.append("0");
                    hexString.append(appendString);
                }
                str = hexString.toString();
            } catch (Exception e1) {
                e1.printStackTrace();
                return str;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * The runtime class of value picks the typed setter. Any value that is not a Boolean, Float,
     * Integer or Long is cast to String, so other types throw ClassCastException and a null goes
     * through putString. A null context writes nothing.
     */
    public static void putPreference(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sp.edit();
        if (value instanceof Boolean) {
            sharedPreferencesEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            sharedPreferencesEditor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            sharedPreferencesEditor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            sharedPreferencesEditor.putLong(key, (Long) value);
        } else {
            sharedPreferencesEditor.putString(key, (String) value);
        }
        // commit writes synchronously on the calling thread; its success flag is not checked.
        sharedPreferencesEditor.commit();
    }

    /**
     * The class of defaultObject picks the getter, so it must match the type stored under key. A
     * null or unsupported default is returned without reading the store, and so is the default
     * when the context is null.
     */
    public static Object getPreference(Context context, String key, Object defaultObject) {
        if (context == null) {
            return defaultObject;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else {
            return defaultObject;
        }
    }

    /**
     * Returns the charset parameter of Content-Type, so "text/html; charset=UTF-8" gives "UTF-8".
     * The first segment, the media type, is skipped. Header and parameter names must match exactly
     * and case-sensitively, and defaultCharset is returned when either is missing.
     */
    public static String parseCharset(final Map<String, String> headers, final String defaultCharset) {

        final String contentType = headers.get("Content-Type");
        if (contentType != null) {
            final String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                final String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Returns null when Cache-Control contains no-cache or no-store. Otherwise the expiry times
     * are absolute milliseconds counted from the local clock. When neither Cache-Control nor a
     * usable Date/Expires pair is present, both times stay 0.
     */
    public static Cache.Entry parseCacheHeaders(final HttpResponse response) {
        final long now = System.currentTimeMillis();
        final Map<String, String> headers = response.headers;
        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long finalExpire = 0;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;
        String etag = null;

        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = CommonUtils.parseHttpDate(headerValue);
        }

        headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            final String[] tokens = headerValue.split(",");

            for (int i = 0; i < tokens.length; i++) {
                final String token = tokens[i].trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // 8 is the length of "max-age=". A value that is not a number leaves
                        // maxAge at 0.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        // 23 is the length of "stale-while-revalidate=". A value that is not a
                        // number leaves the grace period at 0.
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate")
                        || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }

        headerValue = headers.get("Expires");
        if (headerValue != null) {
            serverExpires = CommonUtils.parseHttpDate(headerValue);
        }

        headerValue = headers.get("Last-Modified");
        if (headerValue != null) {
            lastModified = CommonUtils.parseHttpDate(headerValue);
        }

        etag = headers.get("ETag");

        // Cache-Control takes precedence over Expires. For example, "max-age=60,
        // stale-while-revalidate=30" gives softExpire now + 60000 and finalExpire now + 90000,
        // while must-revalidate or proxy-revalidate makes both now + 60000. Without Cache-Control,
        // an Expires 300 s after Date gives both now + 300000, so any offset in the server clock
        // cancels out.
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
            if (mustRevalidate) {
                finalExpire = softExpire;
            } else {
                finalExpire = softExpire + staleWhileRevalidate * 1000;
            }
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Default semantic for Expire header in HTTP specification is
            // softExpire.
            finalExpire = now + (serverExpires - serverDate);
            softExpire = finalExpire;
        }

        final Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = etag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * Parses an HTTP date with Apache DateUtils into epoch milliseconds. Any failure returns 0,
     * which parseCacheHeaders treats as having no date.
     */
    public static long parseHttpDate(final String date) {
        try {
            return DateUtils.parseDate(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

}
