package com.lc.ibps.base.framework.validation.handler;

/**
 * 处理器校验
 */
public interface IHandlerValidator<T> {
	/**
	 * 校验并占用各 id
	 */
	HandlerValidationErrors validate(String[] ids);

	/**
	 * 处理完成后释放占用
	 */
	void release();
}
