package com.bralevex.library.baselibrary.base;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the process-wide context, read as {@code appContext} and as {@code getAppContext()}.
 */
public class BaseApplication extends Application {
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
