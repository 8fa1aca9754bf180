/*
 * Immutable holder: biz token, language, media resource path, url and mode are set once in the
 * constructor and only read afterwards.
 */
package com.megvii.lv5.sdk.manager;

/**
 * The private-deployment detection config: mode 1 posts to url, mode 2 asks the host app.
 */
public class MegLiveDetectPrivateConfig {
    private final String biztoken;
    private final String language;
    private final String mediaResourcePath;
    private final String url;
    private final int mode;

    /**
     * Nothing is checked here, so null strings and modes other than 1 and 2 are stored as given.
     */
    public MegLiveDetectPrivateConfig(String biztoken, String language, String mediaResourcePath, String url, int mode) {
        this.biztoken = biztoken;
        this.language = language;
        this.mediaResourcePath = mediaResourcePath;
        this.url = url;
        this.mode = mode;
    }

    public String getBiztoken() {
        return biztoken;
    }

    public String getLanguage() {
        return language;
    }

    public String getMediaResourcePath() {
        return mediaResourcePath;
    }

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }
}
