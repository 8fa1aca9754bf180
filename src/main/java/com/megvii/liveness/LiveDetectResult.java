/*
 * Plain holder of detector output: step, action index and type, progress and failure types, with
 * no logic of its own.
 */
package com.megvii.liveness;

public class LiveDetectResult {
    public int step;
    public boolean videoRecord;
    public int actionFailedType;
    public int qualityErrorType;
    public int actionIndex;
    public int actionType;
    public float liveProgress;
    public int liveFailedType;
}
