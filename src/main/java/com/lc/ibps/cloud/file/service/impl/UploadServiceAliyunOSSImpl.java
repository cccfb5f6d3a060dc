/*
 * Stores attachment bytes in Aliyun OSS under the configured bucket and reports its store type as
 * ALIYUN_OSS. The given path serves as the object key for write, read and remove.
 */
package com.lc.ibps.cloud.file.service.impl;

import com.aliyun.oss.OSS;
import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.cloud.file.util.AliyunOssUtil;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.impl.AbstractUploadService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 阿里云 OSS 存储
 */
public class UploadServiceAliyunOSSImpl<T extends FileInfo> extends AbstractUploadService<T> {
    /**
     * Injected by Spring through the setter; null until then.
     */
    private OSS ossClient;

    @Autowired
    public void setOssClient(OSS ossClient) {
        this.ossClient = ossClient;
    }

    @Override
    protected String getStoreType() {
        return SaveType.ALIYUN_OSS.getValue();
    }

    @Override
    protected String write(String path, byte[] bytes) {
        ossClient.putObject(AliyunOssUtil.getBucket(), path, new ByteArrayInputStream(bytes));
        // The object key equals the given path, so the same path later reads or removes it.
        return path;
    }

    @Override
    protected byte[] read(String path) throws Exception {
        // The content stream is read in full and then closed by try-with-resources, even on
        // failure.
        try (InputStream is = ossClient.getObject(AliyunOssUtil.getBucket(), path).getObjectContent()) {
            return IOUtils.toByteArray(is);
        }
    }

    @Override
    protected void remove(String path) {
        ossClient.deleteObject(AliyunOssUtil.getBucket(), path);
    }
}
