package com.bralevex.library.baselibrary.cache;

import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.util.storage.SPUtil;

/**
 * The logged-in driver and the work status, kept in SPUtil ("user", "work_status") so that a
 * restart finds the session a previous login left.
 */
public class UserCacheModel {
    public static final String KEY_USER = "user";
    public static final String KEY_WORK_STATUS = "work_status";
    public static final UserCacheModel instance = new UserCacheModel();

    public static UserCacheModel getInstance() {
        return instance;
    }

    /** Never null: with no stored user an empty one is returned, which is not logged in. */
    public synchronized UserEntity getUser() {
        UserEntity user = SPUtil.INSTANCE.getObject(KEY_USER, UserEntity.class);
        return user != null ? user : new UserEntity();
    }

    /** keepToken keeps the stored token when the new user (e.g. from getDriverInfo) has none. */
    public synchronized void saveUser(UserEntity newUser, boolean keepToken) {
        if (keepToken || newUser.getToken() == null) {
            newUser.setToken(getUser().getToken());
        }
        SPUtil.INSTANCE.saveObject(KEY_USER, newUser);
    }

    public synchronized void clearUser() {
        SPUtil.INSTANCE.remove(KEY_USER);
        SPUtil.INSTANCE.remove(KEY_WORK_STATUS);
    }

    public boolean isLogin() {
        String token = getUser().getToken();
        return token != null && !token.isEmpty();
    }

    public UserEntity.WorkStatus getWorkStatus() {
        String name = SPUtil.INSTANCE.getString(KEY_WORK_STATUS);
        return name == null ? UserEntity.WorkStatus.UNKNOWN_PASSIVE : UserEntity.WorkStatus.valueOf(name);
    }

    public void setWorkStatus(UserEntity.WorkStatus status) {
        SPUtil.INSTANCE.putString(KEY_WORK_STATUS, status.name());
    }
}
