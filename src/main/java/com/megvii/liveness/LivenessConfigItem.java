/*
 * Holds liveness settings per mode: action counts and sequences, plus timeouts and flash colour
 * counts for the plain, initiative and distance variants, each with a default.
 */
package com.megvii.liveness;

public class LivenessConfigItem {
    /**
     * Boxed Integer, so null means no count was set; setActionCount autoboxes its int.
     */
    public Integer actionCount;
    public int[] actionSequence;
    public Integer initiativeActionCount;
    public int[] initiativeSequence;
    public int livenessTimeout = 10;
    public int flashTimeout = 60;
    public int flashColorCount = 3;
    public int initiativeLivenessTimeout = 10;
    public int initiativeFlashTimeout = 60;
    public int initiativeFlashColorCount = 3;
    public int distanceTimeout = 60;
    public int distanceFlashTimeout = 60;
    public int distanceFlashColorCount = 3;
    public boolean flashLight;

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public void setInitiativeActionCount(Integer initiativeActionCount) {
        this.initiativeActionCount = initiativeActionCount;
    }
}
