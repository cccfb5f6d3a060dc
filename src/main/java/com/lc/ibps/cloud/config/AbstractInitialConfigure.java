/*
 * Base configuration that registers AppUtil as bean envUtil; the method is static so Spring can
 * create this post-processor early without instantiating the configuration class.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.AppUtil;

import org.springframework.context.annotation.Bean;

/**
 * 初始化配置基类：声明各客户端 Bean 所依赖的 envUtil
 */
public abstract class AbstractInitialConfigure {
    @Bean
    public static AppUtil envUtil() {
        return new AppUtil();
    }
}
