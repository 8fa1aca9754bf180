package com.megvii.liveness;

/**
 * What the SDK's detection needs from the caller's config, public or private.
 */
public class BaseDetectConfig {
    public String bizToken;
    public String modelPath;
    public String language;
    public String url;
    /** Request mode: public 0 or 3, private 1 (JSON POST to url) or 2 (the caller's HttpSender). */
    public int mode;
    public int audioPlayTime;
    public int verticalDetection = 1;
    public int suggestVolume = 0;
    public boolean isLandscape;
    public boolean changeVoice;
    public boolean noVoice;
    public boolean showLogo;
    public ConfiguredItems configuredItems = new ConfiguredItems();
    public ActivityHelper.Resources resources;

    /** Which optional items the caller set; only those are sent. */
    public static class ConfiguredItems {
        public boolean verticalShooting;
        public boolean changeVoice;
        public boolean voiceLowest;
        public boolean noVoice;
        public boolean showLogo;
    }
}
