/*
 * Lookup table that turns a UserEntity.WorkStatus into a small case number by indexing with the
 * enum's ordinal; the static block fills it once, when the class is loaded.
 */
package com.torsavio.module.basecommon.tcp;

import com.bralevex.library.baselibrary.entity.UserEntity;

/**
 * Maps each work status to its switch case index.
 */
public final class WorkStatusSwitchMap {

    /**
     * Sized to the enum's value count, so any status not assigned below reads as 0.
     */
    public static final int[] WORK_STATUS = new int[UserEntity.WorkStatus.values().length];

    static {
        WORK_STATUS[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        WORK_STATUS[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        WORK_STATUS[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 3;
        WORK_STATUS[UserEntity.WorkStatus.UNKNOWN_PASSIVE.ordinal()] = 4;
        WORK_STATUS[UserEntity.WorkStatus.UNKNOWN_INITIATIVE.ordinal()] = 5;
    }
}
