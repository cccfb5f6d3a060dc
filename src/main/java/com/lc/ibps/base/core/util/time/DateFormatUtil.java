/*
 * Formats a Date with a pattern via Hutool, mapping a null date to null instead of throwing.
 */
package com.lc.ibps.base.core.util.time;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormatUtil {
	public static String format(Date date, String pattern) {
		return date == null ? null : DateUtil.format(date, pattern);
	}
}
