/*
 * Immutable record of a video: path, type, label and an encrypted flag, all fixed when
 * constructed.
 */
package com.megvii.liveness;

public class VideoItem {
    public final String path;
    public final String type;
    public final String label;
    public final boolean encrypted;

    public VideoItem(String path, String type, String label, boolean encrypted) {
        this.path = path;
        this.type = type;
        this.label = label;
        this.encrypted = encrypted;
    }
}
