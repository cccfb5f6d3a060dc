/*
 * Fixed status codes and default messages for API responses; APIResult takes the SUCCESS code and
 * text as its initial state.
 */
package com.lc.ibps.api.base.constants;

/**
 * 接口返回状态
 */
public enum StateEnum {
	SUCCESS(200, "操作成功"),
	ERROR_ATTACHMENT(6010001, "附件操作失败"),
	ERROR_FILE_DIRECTORY_ATTACHMENT(6010002, "附件分类设置失败");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
