package com.bralevex.library.baselibrary.cache;

import com.bralevex.library.baselibrary.entity.CommonConfig;
import com.bralevex.library.util.storage.SPUtil;

/**
 * The common remote configuration, kept in SPUtil ("common_config"). Reached as getInstance() and
 * as instance, its config as getCommonConfig() and as commonConfig.
 */
public class CommonCacheModel {
    private static final String KEY_COMMON_CONFIG = "common_config";
    public static final CommonCacheModel instance = new CommonCacheModel();

    public static CommonCacheModel getInstance() {
        return instance;
    }

    /** Never null: with nothing stored yet a default config is returned. */
    public CommonConfig getCommonConfig() {
        CommonConfig config = SPUtil.INSTANCE.getObject(KEY_COMMON_CONFIG, CommonConfig.class);
        return config != null ? config : new CommonConfig();
    }

    public void saveCommonConfig(CommonConfig config) {
        SPUtil.INSTANCE.saveObject(KEY_COMMON_CONFIG, config);
    }
}
