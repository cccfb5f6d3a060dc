/*
 * Resolves the attachment root and paths under the servlet context's web root. The attachment root
 * is fixed when the class loads, and a relative setting such as the default attachments is
 * resolved against the working directory.
 */
package com.lc.ibps.base.web.util;

import com.lc.ibps.base.core.util.AppUtil;

import java.io.File;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 附件及 Web 根目录下的路径
 */
public class AppFileUtil {
	/**
	 * 附件根目录，设置 com.lc.ibps.upload.attach-path
	 */
	public static final String ATTACH_PATH = new File(AppUtil.getProperty("com.lc.ibps.upload.attach-path", String.class, "attachments")).getAbsolutePath();

	/**
	 * Web 根目录下 path 的实际路径
	 */
	public static String getRealPath(String path) {
		// Needs a bound request; outside one, currentRequestAttributes throws
		// IllegalStateException.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getServletContext().getRealPath(path);
	}
}
