/*
 * One shared instance, reached through INSTANCE, holding a mutable int type.
 */
package com.megvii.liveness;

public class LivenessTypeHolder {
    public static final LivenessTypeHolder INSTANCE = new LivenessTypeHolder();
    public int type;
}
