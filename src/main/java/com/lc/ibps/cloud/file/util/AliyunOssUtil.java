/*
 * Builds an Aliyun OSS client from settings under com.lc.ibps.file.aliyun-oss and reads the bucket
 * name from the same settings. Each create call returns a new client. A missing endpoint, key or
 * bucket setting comes back as null.
 */
package com.lc.ibps.cloud.file.util;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 阿里云 OSS 客户端，设置 com.lc.ibps.file.aliyun-oss.*（path-style 为真时桶名在路径中）
 */
public class AliyunOssUtil {
    private static final String PREFIX = "com.lc.ibps.file.aliyun-oss.";

    public static OSS create() {
        ClientBuilderConfiguration configuration = new ClientBuilderConfiguration();
        // Path-style defaults to false when it is not set.
        configuration.setSLDEnabled(AppUtil.getProperty(PREFIX + "path-style", Boolean.class, false));
        return new OSSClientBuilder().build(setting("endpoint"), setting("access-key"), setting("secret-key"), configuration);
    }

    public static String getBucket() {
        return setting("bucket");
    }

    private static String setting(String key) {
        return AppUtil.getProperty(PREFIX + key, String.class, null);
    }
}
