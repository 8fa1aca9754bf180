package com.megvii.lv5.sdk.bean;

/**
 * The local files a detection leaves: the packed screen video and the delta.
 */
public class MegliveLocalFileInfo {
    public String screenFilePath;
    public String deltaFilePath;
}
