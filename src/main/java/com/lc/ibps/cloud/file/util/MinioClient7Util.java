/*
 * Builds a MinIO client from settings under com.lc.ibps.file.minio and gives the bucket name that
 * the MinIO upload service reads on every call.
 */
package com.lc.ibps.cloud.file.util;

import com.lc.ibps.base.core.util.AppUtil;

import io.minio.MinioClient;

/**
 * MinIO 客户端，设置 com.lc.ibps.file.minio.*
 */
public class MinioClient7Util {
    private static final String PREFIX = "com.lc.ibps.file.minio.";

    public static MinioClient createMinioClient() {
        // The region defaults to us-east-1 when it is unset. The endpoint and keys are null if
        // they are missing.
        return MinioClient.builder().endpoint(setting("endpoint")).credentials(setting("access-key"), setting("secret-key"))
                .region(AppUtil.getProperty(PREFIX + "region", String.class, "us-east-1")).build();
    }

    public static String getBucket() {
        return setting("bucket");
    }

    private static String setting(String key) {
        return AppUtil.getProperty(PREFIX + key, String.class, null);
    }
}
