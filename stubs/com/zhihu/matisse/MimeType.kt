// Stand-in for Matisse's MimeType (not served): the kinds of media a chooser offers, by file extension.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val extensions: Set<String>) {
    JPEG(setOf("jpg", "jpeg")),
    PNG(setOf("png")),
    MP4(setOf("mp4"));

    companion object {
        @JvmStatic
        fun ofAll(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)

        @JvmStatic
        fun ofImage(): Set<MimeType> = EnumSet.of(JPEG, PNG)

        @JvmStatic
        fun ofVideo(): Set<MimeType> = EnumSet.of(MP4)
    }
}
