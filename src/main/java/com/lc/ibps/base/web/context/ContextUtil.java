/*
 * Builds the current user on every call from request headers. Guest defaults apply when headers
 * are absent or blank, or when no request is bound to the thread.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前用户。平台的登录不在本服务内：此为其简单替身，用户取自网关设置的请求头
 * X-User-Id、X-User-Account、X-User-Name（URL 编码）和 X-User-Super；无请求头时为非管理员的访客。
 */
public class ContextUtil {
	public static CurrentUser getCurrentUser() {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// Outside a request thread the attributes are null, so every header lookup returns its
		// default.
		HttpServletRequest request = attributes == null ? null : attributes.getRequest();
		// X-User-Name is URL-decoded as UTF-8, so both '+' and %20 become spaces; X-User-Super
		// counts as true only for 'true' in any letter case.
		return new CurrentUser(header(request, "X-User-Id", "-1"), header(request, "X-User-Account", "guest"),
				URLDecoder.decode(header(request, "X-User-Name", "访客"), StandardCharsets.UTF_8),
				Boolean.parseBoolean(header(request, "X-User-Super", "false")));
	}

	public static String getCurrentUserId() {
		return getCurrentUser().getUserId();
	}

	public static boolean isSuper() {
		return getCurrentUser().isSuper();
	}

	private static String header(HttpServletRequest request, String name, String defaultValue) {
		String value = request == null ? null : request.getHeader(name);
		// Blank values fall back to the default, so an empty X-User-Id yields '-1'.
		return StringUtil.isBlank(value) ? defaultValue : value;
	}

	/**
	 * 当前用户信息
	 */
	public static class CurrentUser {
		private final String userId;
		private final String account;
		private final String fullname;
		private final boolean isSuper;

		/**
		 * Immutable snapshot; a new one is built on every getCurrentUser call.
		 */
		public CurrentUser(String userId, String account, String fullname, boolean isSuper) {
			this.userId = userId;
			this.account = account;
			this.fullname = fullname;
			this.isSuper = isSuper;
		}

		public String getUserId() {
			return userId;
		}

		public String getAccount() {
			return account;
		}

		public String getFullname() {
			return fullname;
		}

		public boolean isSuper() {
			return isSuper;
		}
	}
}
