/*
 * Response envelope that starts as success (state 200 with its text). Callers set state, message
 * and cause for failures, put the payload in data, and attach extra named values in variables.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.api.base.constants.StateEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口返回结果：state 为 200 时成功，否则 message 为错误说明、cause 为原因
 */
public class APIResult<T> {
	private int state = StateEnum.SUCCESS.getCode();
	private String message = StateEnum.SUCCESS.getText();
	private String cause;
	private T data;
	/**
	 * LinkedHashMap keeps variables in insertion order; adding an existing key replaces its value
	 * without moving it.
	 */
	private final Map<String, Object> variables = new LinkedHashMap<String, Object>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}
}
