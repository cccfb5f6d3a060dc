/*
 * Stores attachment bytes in FastDFS through a FastDFSClient built from the injected tracker pool.
 */
package com.lc.ibps.cloud.file.service.impl;

import cn.hutool.core.io.file.FileNameUtil;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.cloud.fastdfs.client.FastDFSClient;
import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.impl.AbstractUploadService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * FastDFS 存储：存储路径为 FastDFS 返回的文件 id
 */
public class UploadServiceFastDFSImpl<T extends FileInfo> extends AbstractUploadService<T> {
    private FastDFSClient fastDFSClient;

    @Autowired
    public void setConnPoolFactory(ConnectionCommonsPool2Factory connPoolFactory) {
        // The client is built when the pool is injected, so write, read and remove depend on
        // injection having run.
        this.fastDFSClient = new FastDFSClient(connPoolFactory);
    }

    @Override
    protected String getStoreType() {
        return SaveType.FASTDFS.getValue();
    }

    @Override
    protected String write(String path, byte[] bytes) throws Exception {
        // Only the extension of path is used; FastDFS picks the location, and the returned file id
        // becomes the stored path.
        return fastDFSClient.upload(bytes, FileNameUtil.extName(path));
    }

    @Override
    protected byte[] read(String path) throws Exception {
        // path here is the FastDFS file id that write returned.
        return fastDFSClient.download(path);
    }

    @Override
    protected void remove(String path) throws Exception {
        fastDFSClient.delete(path);
    }
}
