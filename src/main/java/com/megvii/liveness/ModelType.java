/*
 * Enumerates three model kinds: RECT, LMK and ACTION.
 */
package com.megvii.liveness;

public enum ModelType {
    RECT, LMK, ACTION
}
