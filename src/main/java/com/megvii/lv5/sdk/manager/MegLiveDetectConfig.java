package com.megvii.lv5.sdk.manager;

/**
 * The public-cloud detection config: the biz token, the licence host and the language.
 */
public class MegLiveDetectConfig {
    private final String bizToken;
    private final String language;
    private final String host;

    public MegLiveDetectConfig(String bizToken, String language, String host) {
        this.bizToken = bizToken;
        this.language = language;
        this.host = host;
    }

    public String getBizToken() {
        return bizToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getHost() {
        return host;
    }
}
