/*
 * Unchecked wrapper so checked failures, such as JSON parse errors, can propagate without throws
 * clauses.
 */
package com.lc.ibps.base.core.exception;

/**
 * 平台运行时异常
 */
public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException(Throwable cause) {
		super(cause);
	}
}
