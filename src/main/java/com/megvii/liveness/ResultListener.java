/*
 * Extends DetectResultCallback without adding methods, so implementors override its onResult.
 */
package com.megvii.liveness;

public interface ResultListener extends DetectResultCallback {
}
