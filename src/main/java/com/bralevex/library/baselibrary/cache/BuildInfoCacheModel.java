package com.bralevex.library.baselibrary.cache;

import android.content.Context;

import com.bralevex.library.baselibrary.base.BaseApplication;

/**
 * Build-time values, written as build config fields are (strings keep their quotes): string
 * resources named build_info_KEY.
 */
public class BuildInfoCacheModel {
    public static final BuildInfoCacheModel instance = new BuildInfoCacheModel();

    public static BuildInfoCacheModel getInstance() {
        return instance;
    }

    /** An unknown key gives an empty string. */
    public String getBuildInfo(String key) {
        Context context = BaseApplication.getAppContext();
        int id = context.getResources().getIdentifier("build_info_" + key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
