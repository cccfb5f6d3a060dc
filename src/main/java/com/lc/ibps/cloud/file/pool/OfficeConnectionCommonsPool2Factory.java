package com.lc.ibps.cloud.file.pool;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;

import java.time.Duration;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OfficeConnectionCommonsPool2Factory {
    private final static Logger LOGGER = LoggerFactory.getLogger(OfficeConnectionCommonsPool2Factory.class);

    @Value("${office.ip:127.0.0.1}")
    private String ip;
    @Value("${office.port:8100}")
    private int port;

    // 连接池配置信息类
    private OfficePool2Config poolConfig;

    @Autowired
    public void setPoolConfig(OfficePool2Config poolConfig) {
        this.poolConfig = poolConfig;
    }

    // 共同体，多线程共享一个连接池
    private static GenericObjectPool<OpenOfficeConnection> pool = null;

    /**
     * 从池里获取可用连接
     *
     * @return 一个可用的连接
     * @throws Exception 异常
     */
    public OpenOfficeConnection getConnection() throws Exception {
        synchronized (this) {
            if (pool == null) {
                initPool();
            }
        }
        OpenOfficeConnection openOfficeConnection = null;
        int count = 0;
        // 重试次数
        while (openOfficeConnection == null && count < poolConfig.getRetry()) {
            try {
                openOfficeConnection = pool.borrowObject();
                count++;
            } catch (Exception e) {
                LOGGER.error("connectionCommonsPool2Factory.getConnection()错误", e);
                count++;
            }
        }
        return openOfficeConnection;
    }

    /**
     * 释放连接
     *
     * @param openOfficeConnection 连接
     */
    public void releaseConnection(OpenOfficeConnection openOfficeConnection) {
        // If the pool has not been built yet, this throws NullPointerException, which is caught
        // and logged like any other return failure.
        try {
            pool.returnObject(openOfficeConnection);
        } catch (Exception e) {
            LOGGER.error("释放连接错误:", e);
        }
    }

    /**
     * 获取激活的连接数
     *
     * @return 激活的连接数
     */
    public int active() {
        synchronized (this) {
            if (pool == null) {
                initPool();
            }
        }
        return pool.getNumActive();
    }

    /**
     * 获取空闲的连接数
     *
     * @return 空闲的连接数
     */
    public int idle() {
        synchronized (this) {
            if (pool == null) {
                initPool();
            }
        }
        return pool.getNumIdle();
    }

    /**
     * 获取等待阻塞线程数量
     *
     * @return 等待阻塞线程数量
     */
    public int waiters() {
        synchronized (this) {
            if (pool == null) {
                initPool();
            }
        }
        return pool.getNumWaiters();
    }

    /**
     * Reads poolConfig, ip and port once, so later changes to the config object do not reach the
     * pool. maxWait applies to each borrow attempt, so getConnection can block up to retry times
     * maxWait; for example, 3 attempts at 5000 ms is 15 s.
     */
    private void initPool() {
        pool = new GenericObjectPool<>(new OfficeConnectionFactory(ip, port));
        pool.setTestOnBorrow(poolConfig.isTestOnBorrow());// 从池中取连接对象时，验证连接对象是否可用
        pool.setMaxTotal(poolConfig.getMaxTotal());// 连接池最大容纳对象数
        pool.setMaxIdle(poolConfig.getMaxIdle());// 连接池维护的最大空闲对象数，如超出此数，则返还操作会立即销毁对象，不进入空闲队列
        pool.setMinIdle(poolConfig.getMinIdle());// 连接池维护的最小空闲对象数
        pool.setTimeBetweenEvictionRuns(Duration.ofMillis(poolConfig.getTimeBetweenEvictionRunsMillis()));// 空闲连接回收的运行间隔
        pool.setMinEvictableIdle(Duration.ofMillis(poolConfig.getMinEvictableIdleTimeMillis()));// 连接空闲多久后可被回收
        pool.setMaxWait(Duration.ofMillis(poolConfig.getMaxWaitMillis()));// 处理池资源不够时线程要等待一次的时间
    }

}
