/*
 * Performs FastDFS upload, download and delete. Each call borrows a tracker connection, wraps it
 * in a StorageClient1, and returns the connection afterwards. Null results and non-zero delete
 * codes become IOException.
 */
package com.lc.ibps.cloud.fastdfs.client;

import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;

import java.io.IOException;

import org.csource.fastdfs.StorageClient1;
import org.csource.fastdfs.TrackerServer;

/**
 * FastDFS 文件上传、下载和删除，tracker 连接取自连接池
 */
public class FastDFSClient {
    private final ConnectionCommonsPool2Factory connPoolFactory;

    public FastDFSClient(ConnectionCommonsPool2Factory connPoolFactory) {
        this.connPoolFactory = connPoolFactory;
    }

    /**
     * 上传，返回文件 id（组名/文件名）
     */
    public String upload(byte[] bytes, String ext) throws Exception {
        // ext has no leading dot; the result is the group/name file id that is stored and later
        // passed to download or delete.
        return check(execute(client -> client.upload_file1(bytes, ext, null)), "上传");
    }

    public byte[] download(String fileId) throws Exception {
        return check(execute(client -> client.download_file1(fileId)), "下载");
    }

    public void delete(String fileId) throws Exception {
        // delete_file1 reports 0 on success, so any other code is treated as a failure.
        if (execute(client -> client.delete_file1(fileId)) != 0) {
            throw new IOException("FastDFS 删除失败");
        }
    }

    private <R> R execute(StorageCall<R> call) throws Exception {
        TrackerServer trackerServer = connPoolFactory.getConnection();
        try {
            // A null storage server lets the tracker choose one.
            return call.apply(new StorageClient1(trackerServer, null));
        } finally {
            // The connection is returned in finally, so a failing call still gives it back to the
            // pool.
            connPoolFactory.releaseConnection(trackerServer);
        }
    }

    private static <R> R check(R result, String action) throws IOException {
        if (result == null) {
            throw new IOException("FastDFS " + action + "失败");
        }
        return result;
    }

    private interface StorageCall<R> {
        R apply(StorageClient1 client) throws Exception;
    }
}
