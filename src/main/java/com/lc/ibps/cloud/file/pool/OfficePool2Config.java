/*
 * Binds the office.pool.* settings, with defaults, into a component whose getters expose them to
 * other beans.
 */
package com.lc.ibps.cloud.file.pool;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * office 连接池设置，office.pool.*
 */
@Component
public class OfficePool2Config {
    /**
     * Defaults to 3 when office.pool.retry is unset.
     */
    @Value("${office.pool.retry:3}")
    private int retry;
    @Value("${office.pool.test-on-borrow:true}")
    private boolean testOnBorrow;
    /**
     * The defaults allow at most 4 pooled objects, all of which may sit idle, with none kept warm
     * (min-idle 0).
     */
    @Value("${office.pool.max-total:4}")
    private int maxTotal;
    @Value("${office.pool.max-idle:4}")
    private int maxIdle;
    @Value("${office.pool.min-idle:0}")
    private int minIdle;
    /**
     * Eviction runs every 60000 ms (one minute) by default, and objects idle at least 300000 ms
     * (five minutes) become evictable.
     */
    @Value("${office.pool.time-between-eviction-runs-millis:60000}")
    private long timeBetweenEvictionRunsMillis;
    @Value("${office.pool.min-evictable-idle-time-millis:300000}")
    private long minEvictableIdleTimeMillis;
    /**
     * Defaults to 10000 ms, ten seconds.
     */
    @Value("${office.pool.max-wait-millis:10000}")
    private long maxWaitMillis;

    public int getRetry() {
        return retry;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public int getMaxTotal() {
        return maxTotal;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public long getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis;
    }

    public long getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis;
    }

    public long getMaxWaitMillis() {
        return maxWaitMillis;
    }
}
