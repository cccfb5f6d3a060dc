/*
 * Hutool StrUtil with two additions: null-skipping concatenation and a trimSuffix alias for
 * removeSuffix.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具
 */
public class StringUtil extends StrUtil {
	/**
	 * 拼接各参数的字符串形式，null 不拼接
	 */
	public static String build(Object... objs) {
		StringBuilder sb = new StringBuilder();
		// For example, build("a", null, 1) gives "a1"; no arguments give an empty string.
		for (Object obj : objs) {
			if (obj != null) {
				sb.append(obj);
			}
		}
		return sb.toString();
	}

	public static String trimSuffix(String str, String suffix) {
		return removeSuffix(str, suffix);
	}
}
