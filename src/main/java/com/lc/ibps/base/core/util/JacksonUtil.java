/*
 * Converts JSON text to typed objects or maps with one shared ObjectMapper, rethrowing parse
 * failures as BaseException.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Map;

/**
 * JSON 转换工具
 */
public class JacksonUtil {
	/**
	 * Unknown JSON fields are ignored rather than failing, so extra client fields do not break
	 * binding; a configured ObjectMapper is thread-safe, so one instance serves all calls.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		return getDTO(json, Map.class);
	}

	/**
	 * JSON 字符串转为对象，空串得 null
	 */
	public static <T> T getDTO(String json, Class<T> clazz) {
		// Null, empty or whitespace-only input returns null without invoking Jackson.
		if (StringUtil.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}
}
