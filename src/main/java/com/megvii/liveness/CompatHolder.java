/*
 * Empty nested class, marked for API level 18, holding no state.
 */
package com.megvii.liveness;

import android.annotation.TargetApi;

@TargetApi(18)
public class CompatHolder {
    public static class Placeholder {
    }
}
