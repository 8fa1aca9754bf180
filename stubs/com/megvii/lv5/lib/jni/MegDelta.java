// Stand-in for the face-liveness SDK's native request coding: requests and answers pass as plain bytes.
package com.megvii.lv5.lib.jni;

import org.json.JSONException;
import org.json.JSONObject;

public class MegDelta {
    public static byte[] decodeParameter(boolean isPrivate, String key, byte[] data) {
        return data;
    }

    public static byte[] encodeDelta(byte[] plain) {
        return plain;
    }

    public static byte[] getDeltaWithoutVideo(String events, String params, String extra) {
        JSONObject delta = new JSONObject();
        try {
            delta.put("events", events);
            delta.put("params", params);
            delta.put("extra", extra);
        } catch (JSONException e) {
            return new byte[0];
        }
        return delta.toString().getBytes();
    }
}
