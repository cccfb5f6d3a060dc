/*
 * Lazily builds a commons-pool2 pool of FastDFS tracker connections on the first getConnection,
 * after pointing the FastDFS client's global settings at the configured trackers. Borrowed
 * connections are checked with an active test, and a failing one is destroyed rather than handed
 * out. Callers must pair each getConnection with releaseConnection, as FastDFSClient does in a
 * finally block.
 */
package com.lc.ibps.cloud.fastdfs.factory;

import java.io.IOException;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.ProtoCommon;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * FastDFS tracker 连接池，tracker 地址为设置 com.lc.ibps.file.fastdfs.tracker-servers。
 * 借出前以 active test 检查连接，连不上时 getConnection 抛出异常。
 */
@Component
public class ConnectionCommonsPool2Factory {
    private final static Logger LOGGER = LoggerFactory.getLogger(ConnectionCommonsPool2Factory.class);

    @Value("${com.lc.ibps.file.fastdfs.tracker-servers:127.0.0.1:22122}")
    private String trackerServers;

    private GenericObjectPool<TrackerServer> pool;

    /**
     * 从池里获取可用连接
     */
    public TrackerServer getConnection() throws Exception {
        // Serializes the one-time initialization so that concurrent first callers build a single
        // pool.
        synchronized (this) {
            if (pool == null) {
                initPool();
            }
        }
        // Failures raised by create, such as an unreachable tracker, reach the caller from here.
        return pool.borrowObject();
    }

    /**
     * 释放连接，connection 可为空
     */
    public void releaseConnection(TrackerServer trackerServer) {
        if (trackerServer == null) {
            return;
        }
        try {
            // Errors are logged, not thrown, so a release in a finally block cannot mask the
            // caller's own exception.
            pool.returnObject(trackerServer);
        } catch (Exception e) {
            LOGGER.error("释放连接错误:", e);
        }
    }

    private void initPool() throws Exception {
        // Sets process-wide FastDFS client settings, which the TrackerClient below reads when
        // opening connections.
        ClientGlobal.initByTrackers(trackerServers);
        pool = new GenericObjectPool<>(new BasePooledObjectFactory<TrackerServer>() {
            @Override
            public TrackerServer create() throws Exception {
                TrackerServer trackerServer = new TrackerClient().getConnection();
                if (trackerServer == null) {
                    // Turns a null connection into an exception so the pool never stores null.
                    throw new IOException("无法连接 FastDFS tracker：" + trackerServers);
                }
                return trackerServer;
            }

            @Override
            public PooledObject<TrackerServer> wrap(TrackerServer trackerServer) {
                return new DefaultPooledObject<>(trackerServer);
            }

            @Override
            public void destroyObject(PooledObject<TrackerServer> p) throws Exception {
                p.getObject().close();
            }

            @Override
            public boolean validateObject(PooledObject<TrackerServer> p) {
                try {
                    // Any I/O error counts as a dead connection.
                    return ProtoCommon.activeTest(p.getObject().getSocket());
                } catch (IOException e) {
                    return false;
                }
            }
        });
        // With testOnBorrow, validateObject runs before each loan, so a stale connection is
        // destroyed and another is tried instead.
        pool.setTestOnBorrow(true);
    }
}
