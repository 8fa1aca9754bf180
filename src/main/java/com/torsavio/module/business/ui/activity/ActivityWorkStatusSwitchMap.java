package com.torsavio.module.business.ui.activity;

import com.bralevex.library.baselibrary.entity.UserEntity;

/**
 * Maps each work status to its switch case index.
 */
public final class ActivityWorkStatusSwitchMap {

    public static final int[] WORK_STATUS = new int[UserEntity.WorkStatus.values().length];

    static {
        // Only ONLINE and OFFLINE are mapped; every other status reads 0.
        WORK_STATUS[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        WORK_STATUS[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
    }
}
