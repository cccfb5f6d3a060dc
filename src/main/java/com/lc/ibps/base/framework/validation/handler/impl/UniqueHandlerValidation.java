/*
 * In-process mutual exclusion keyed by module, action and id. validate claims each key in a static
 * concurrent set and reports keys already held. release frees only what this instance claimed.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 唯一性校验：每个模块、动作和 id 同时只能被一个请求占用
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {
	private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

	private final String prefix;
	private final List<String> taken = new ArrayList<String>();

	public UniqueHandlerValidation(String module, String action, String message, Object[] args) {
		// Keys take the form module:action:id, for example file:delete:42.
		this.prefix = module + ":" + action + ":";
	}

	@Override
	public HandlerValidationErrors validate(String[] ids) {
		HandlerValidationErrors errors = new HandlerValidationErrors();
		for (String id : ids) {
			String key = prefix + id;
			// add is atomic on the concurrent set, so two racing requests cannot both claim the
			// same key.
			if (HELD.add(key)) {
				taken.add(key);
			} else {
				errors.addError(key + " 正在处理中");
			}
		}
		return errors;
	}

	@Override
	public void release() {
		// Removes only the keys this instance took and leaves keys held by others alone; clearing
		// the list makes a second release a no-op.
		HELD.removeAll(taken);
		taken.clear();
	}
}
