/*
 * Maps four modes to their numeric types and back.
 */
package com.megvii.liveness;

/**
 * The private config's liveness mode; getIndex is the server's liveness_type.
 */
public enum LivenessMode {
    Meglive(2), Flash(3), Initiative_Flash(5), Distance_Flash(7);

    private final int index;

    LivenessMode(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Linear scan over values(). An unknown number such as 4 falls back to Meglive instead of
     * throwing, unlike the String valueOf.
     */
    public static LivenessMode valueOf(int livenessType) {
        for (LivenessMode mode : values()) {
            if (mode.index == livenessType) {
                return mode;
            }
        }
        return Meglive;
    }
}
