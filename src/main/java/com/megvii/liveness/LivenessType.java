package com.megvii.liveness;

/**
 * Liveness types, indexed by the server's liveness_type.
 */
public enum LivenessType {
    NONE, STILL, MEGLIVE, FLASH, RESERVED, ACTION_FLASH, RESERVED2, DISTANCE_FLASH
}
