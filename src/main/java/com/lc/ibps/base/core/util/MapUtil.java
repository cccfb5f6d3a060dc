/*
 * Adds a getString alias for Hutool's getStr, which converts the value under key to a string.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map 工具
 */
public class MapUtil extends cn.hutool.core.map.MapUtil {
	public static String getString(Map<?, ?> map, Object key) {
		return getStr(map, key);
	}
}
