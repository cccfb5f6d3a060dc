/*
 * Resolves a message key through the application context in the current locale.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 国际化消息，取自 messages.properties
 */
public class I18nUtil {
	public static String getMessage(String key) {
		// The key doubles as the default message, so an unknown key comes back unchanged instead
		// of throwing.
		return AppUtil.getApplicationContext().getMessage(key, null, key, LocaleContextHolder.getLocale());
	}
}
