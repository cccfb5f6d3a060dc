/*
 * Stores upload content as objects in a MinIO bucket, filling the write, read and remove hooks
 * that AbstractUploadService calls after it has built the path. The client is injected by Spring.
 * The bucket name is read from settings on every call, so each operation uses the bucket
 * configured at that moment.
 */
package com.lc.ibps.cloud.file.service.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.cloud.file.util.MinioClient7Util;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.impl.AbstractUploadService;

import io.minio.GetObjectArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MinIO 存储
 */
public class UploadServiceMinioImpl<T extends FileInfo> extends AbstractUploadService<T> {
    private MinioClient minioClient;

    @Autowired
    public void setMinioClient(MinioClient minioClient) {
        this.minioClient = minioClient;
    }

    @Override
    protected String getStoreType() {
        return SaveType.MINIO.getValue();
    }

    @Override
    protected String write(String path, byte[] bytes) throws Exception {
        // The exact object size is given, and part size -1 lets the client choose a part size
        // itself. The object key is the relative path unchanged, so the value returned here is
        // what read and remove later receive.
        minioClient.putObject(PutObjectArgs.builder().bucket(MinioClient7Util.getBucket()).object(path)
                .stream(new ByteArrayInputStream(bytes), bytes.length, -1).build());
        return path;
    }

    @Override
    protected byte[] read(String path) throws Exception {
        // try-with-resources closes the object stream once its content has been copied into
        // memory.
        try (InputStream is = minioClient.getObject(GetObjectArgs.builder().bucket(MinioClient7Util.getBucket()).object(path).build())) {
            return IOUtils.toByteArray(is);
        }
    }

    @Override
    protected void remove(String path) throws Exception {
        minioClient.removeObject(RemoveObjectArgs.builder().bucket(MinioClient7Util.getBucket()).object(path).build());
    }
}
