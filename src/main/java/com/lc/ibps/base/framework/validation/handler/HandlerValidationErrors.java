/*
 * Collects error messages from a validation pass; hasError turns true once any message has been
 * added.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验错误
 */
public class HandlerValidationErrors {
	private final List<String> errors = new ArrayList<String>();

	public void addError(String error) {
		errors.add(error);
	}

	public boolean hasError() {
		return !errors.isEmpty();
	}
}
