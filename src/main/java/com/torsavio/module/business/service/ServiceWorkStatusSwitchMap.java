/*
 * Lookup table giving each UserEntity.WorkStatus a case number by ordinal, filled once when the
 * class is loaded.
 */
package com.torsavio.module.business.service;

import com.bralevex.library.baselibrary.entity.UserEntity;

/**
 * Maps each work status to its switch case index.
 */
public final class ServiceWorkStatusSwitchMap {

    public static final int[] WORK_STATUS = new int[UserEntity.WorkStatus.values().length];

    static {
        // The numbering differs from WorkStatusSwitchMap: here ON_SERVICE is 1, there it is 3.
        // Each table is only valid with its own switch.
        WORK_STATUS[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 1;
        WORK_STATUS[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        WORK_STATUS[UserEntity.WorkStatus.ONLINE.ordinal()] = 3;
    }
}
