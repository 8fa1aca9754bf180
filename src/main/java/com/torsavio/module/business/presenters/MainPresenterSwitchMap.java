/*
 * Three lookup tables indexed by enum ordinal: two give case numbers for UserEntity.WorkStatus,
 * and one gives case numbers for MainAction.Action. The static block fills all three once, when
 * the class is loaded.
 */
package com.torsavio.module.business.presenters;

import com.torsavio.module.basecommon.event.MainAction;
import com.bralevex.library.baselibrary.entity.UserEntity;

/**
 * Maps work statuses and main actions to their switch case indexes.
 */
public final class MainPresenterSwitchMap {

    public static final int[] WORK_STATUS = new int[UserEntity.WorkStatus.values().length];
    public static final int[] MAIN_ACTION;
    /**
     * Uses its own numbering, separate from WORK_STATUS. For example, ON_SERVICE reads 3 in
     * WORK_STATUS but 2 here, and OFFLINE reads 0 here because it is never assigned.
     */
    public static final int[] ACTIVE_WORK_STATUS;

    static {
        WORK_STATUS[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        WORK_STATUS[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        WORK_STATUS[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 3;
        // Created inside the static block rather than at the declaration. It is still ready before
        // any reader touches MAIN_ACTION.
        MAIN_ACTION = new int[MainAction.Action.values().length];
        MAIN_ACTION[MainAction.Action.ACTION_START_DIRECTLY.ordinal()] = 1;
        MAIN_ACTION[MainAction.Action.ACTION_START.ordinal()] = 2;
        MAIN_ACTION[MainAction.Action.ACTION_STOP.ordinal()] = 3;
        ACTIVE_WORK_STATUS = new int[UserEntity.WorkStatus.values().length];
        ACTIVE_WORK_STATUS[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        ACTIVE_WORK_STATUS[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 2;
    }
}
