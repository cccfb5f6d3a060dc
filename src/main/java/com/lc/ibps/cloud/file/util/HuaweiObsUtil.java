/*
 * Builds a Huawei Cloud OBS client from settings under com.lc.ibps.file.huawei-obs and exposes the
 * configured bucket name. Each create call makes a new client.
 */
package com.lc.ibps.cloud.file.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;

/**
 * 华为云 OBS 客户端，设置 com.lc.ibps.file.huawei-obs.*
 */
public class HuaweiObsUtil {
    private static final String PREFIX = "com.lc.ibps.file.huawei-obs.";

    public static ObsClient create() {
        ObsConfiguration configuration = new ObsConfiguration();
        configuration.setEndPoint(setting("endpoint"));
        // Path-style addressing stays off unless the setting is true.
        configuration.setPathStyle(AppUtil.getProperty(PREFIX + "path-style", Boolean.class, false));
        return new ObsClient(setting("access-key"), setting("secret-key"), configuration);
    }

    public static String getBucket() {
        return setting("bucket");
    }

    private static String setting(String key) {
        return AppUtil.getProperty(PREFIX + key, String.class, null);
    }
}
