/*
 * One process-wide instance keeps the application context; every lookup ends in getIdentifier with
 * the app's package under one of three types, and the other getters are aliases of those three.
 */
package com.megvii.liveness;

import android.content.Context;

/**
 * Resolves the SDK's theme keys: a key string's value names the string, colour or drawable to use.
 */
public class AppContextHolder {
    private static AppContextHolder instance;
    /**
     * Static, set when the instance is built.
     */
    public static String packageName;
    public final Context context;

    private AppContextHolder(Context context) {
        // Storing the application context keeps no activity alive; the first caller's context
        // decides it.
        this.context = context.getApplicationContext();
        packageName = this.context.getPackageName();
    }

    public static synchronized AppContextHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AppContextHolder(context);
        }
        return instance;
    }

    public static AppContextHolder get(Context context) {
        return getInstance(context);
    }

    public static AppContextHolder getResHelper(Context context) {
        return getInstance(context);
    }

    private int resolve(String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public int getStringId(String key) {
        return resolve(key, "string");
    }

    public int getColorId(String key) {
        return resolve(key, "color");
    }

    public int getIconResId(String key) {
        return resolve(key, "drawable");
    }

    public String translate(String key) {
        // A missing key gives id 0, and getString then throws.
        return context.getString(getStringId(key));
    }

    public int resolveDrawableId(String key) {
        return getIconResId(key);
    }

    public int resolveTextId(String key) {
        return getStringId(key);
    }

    public int resolveColorId(String key) {
        return getColorId(key);
    }

    public int getLocalizedKey(String key) {
        return getStringId(key);
    }

    public int getColorByKey(String key) {
        return getColorId(key);
    }

    public int getDrawableByKey(String key) {
        return getIconResId(key);
    }
}
