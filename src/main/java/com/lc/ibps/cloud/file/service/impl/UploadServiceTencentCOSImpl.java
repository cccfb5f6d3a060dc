/*
 * Stores upload content as objects in a Tencent COS bucket behind AbstractUploadService's write,
 * read and remove hooks. The bucket name is taken from settings on each call.
 */
package com.lc.ibps.cloud.file.service.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.cloud.file.util.TencentCosUtil;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.impl.AbstractUploadService;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 腾讯云 COS 存储
 */
public class UploadServiceTencentCOSImpl<T extends FileInfo> extends AbstractUploadService<T> {
    private COSClient cosClient;

    @Autowired
    public void setCosClient(COSClient cosClient) {
        this.cosClient = cosClient;
    }

    @Override
    protected String getStoreType() {
        return SaveType.TENCENT_COS.getValue();
    }

    @Override
    protected String write(String path, byte[] bytes) {
        ObjectMetadata metadata = new ObjectMetadata();
        // The content length is set to the array length, so the client knows the exact size of the
        // stream it sends.
        metadata.setContentLength(bytes.length);
        cosClient.putObject(TencentCosUtil.getBucket(), path, new ByteArrayInputStream(bytes), metadata);
        return path;
    }

    @Override
    protected byte[] read(String path) throws Exception {
        // The object content stream is closed by try-with-resources after it has been fully copied
        // into memory.
        try (InputStream is = cosClient.getObject(TencentCosUtil.getBucket(), path).getObjectContent()) {
            return IOUtils.toByteArray(is);
        }
    }

    @Override
    protected void remove(String path) {
        cosClient.deleteObject(TencentCosUtil.getBucket(), path);
    }
}
