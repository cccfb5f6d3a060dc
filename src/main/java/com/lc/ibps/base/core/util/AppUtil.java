/*
 * Holds the Spring ApplicationContext in a static field so static helpers can look up properties,
 * beans and messages. Being a BeanFactoryPostProcessor makes Spring create it before ordinary
 * beans, so the context is set early. Calls made before then see a null context.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 应用上下文工具，注册为 envUtil（见 AbstractInitialConfigure）。
 * 作为 BeanFactoryPostProcessor 在普通 Bean 之前取得上下文，供各工具类读取设置和 Bean。
 */
public class AppUtil implements ApplicationContextAware, BeanFactoryPostProcessor {
	/**
	 * Shared by all callers; null until Spring calls setApplicationContext.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		// 只为提前取得上下文
	}

	public static ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * 读取设置，无上下文或无此设置时取默认值
	 */
	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		// Falls back to defaultValue both before the context exists and when the key is missing,
		// which lets static initializers run early.
		return context == null ? defaultValue : context.getEnvironment().getProperty(key, type, defaultValue);
	}

	public static <T> T getBean(Class<T> type) {
		// Unlike getProperty, this has no fallback and requires the context to be set already.
		return context.getBean(type);
	}

	public static Object getBean(String beanId) {
		return context.getBean(beanId);
	}
}
