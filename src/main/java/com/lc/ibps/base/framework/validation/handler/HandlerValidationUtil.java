/*
 * Factory and cleanup entry points for handler validators.
 */
package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 处理器校验工具
 */
public class HandlerValidationUtil {
	/**
	 * 按模块和动作创建唯一性校验（本进程内的锁），错误信息为“键 正在处理中”
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator2(String module, String action, String message, Object[] args) {
		// Each call returns a fresh validator, but the held keys live in a static set shared by
		// all instances.
		return new UniqueHandlerValidation(module, action, message, args);
	}

	/**
	 * 释放校验所占用的，validator 可为空
	 */
	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		// Call this after validate even when errors were reported, since keys taken before a clash
		// stay held until release.
		if (validator != null) {
			validator.release();
		}
	}
}
