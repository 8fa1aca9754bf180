// Stand-in for the face-liveness SDK's native licence check: no licence is ever accepted.
package com.megvii.lv5.lib.jni;

public class MegAuth {
    /** The native code's "license_error". */
    private static final int LICENSE_ERROR = 103;
    private static String licencePath = "";
    private static int cloud;

    public static void nativeSetLicencePath(String path) {
        licencePath = path;
    }

    public static void nativeSetCloudPubkey(int isCloud) {
        cloud = isCloud;
    }

    public static String nativeGetContext(String uuid, String product) {
        return "{\"uuid\":\"" + uuid + "\",\"product\":\"" + product + "\",\"cloud\":" + cloud + "}";
    }

    public static int nativeSetLicence(String license) {
        return LICENSE_ERROR;
    }

    public static long nativeGetExpireTime(String product) {
        return 0L;
    }
}
