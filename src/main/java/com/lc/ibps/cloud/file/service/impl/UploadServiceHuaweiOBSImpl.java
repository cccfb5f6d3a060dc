/*
 * Stores attachment bytes in Huawei Cloud OBS under the configured bucket and reports HUAWEI_OBS
 * as its store type. The given path serves as the object key throughout.
 */
package com.lc.ibps.cloud.file.service.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.cloud.file.util.HuaweiObsUtil;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.impl.AbstractUploadService;
import com.obs.services.ObsClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 华为云 OBS 存储
 */
public class UploadServiceHuaweiOBSImpl<T extends FileInfo> extends AbstractUploadService<T> {
    /**
     * Injected by Spring through the setter.
     */
    private ObsClient obsClient;

    @Autowired
    public void setObsClient(ObsClient obsClient) {
        this.obsClient = obsClient;
    }

    @Override
    protected String getStoreType() {
        return SaveType.HUAWEI_OBS.getValue();
    }

    @Override
    protected String write(String path, byte[] bytes) {
        obsClient.putObject(HuaweiObsUtil.getBucket(), path, new ByteArrayInputStream(bytes));
        // Returns the key unchanged; unlike FastDFS, the store does not assign a new id.
        return path;
    }

    @Override
    protected byte[] read(String path) throws Exception {
        // Reads the whole object into memory and closes the stream afterwards, even on failure.
        try (InputStream is = obsClient.getObject(HuaweiObsUtil.getBucket(), path).getObjectContent()) {
            return IOUtils.toByteArray(is);
        }
    }

    @Override
    protected void remove(String path) {
        obsClient.deleteObject(HuaweiObsUtil.getBucket(), path);
    }
}
