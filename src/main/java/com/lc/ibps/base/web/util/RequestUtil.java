/*
 * Reads request parameters with defaults, and writes byte content back either as a download or as
 * a plain 404 message.
 */
package com.lc.ibps.base.web.util;

import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求参数与文件下载
 */
public class RequestUtil {
	public static String getString(HttpServletRequest request, String key) {
		return getString(request, key, null);
	}

	/**
	 * 取请求参数，为空时取默认值
	 */
	public static String getString(HttpServletRequest request, String key, String defaultValue) {
		String value = request.getParameter(key);
		// A blank value counts as absent, so ?k= gives defaultValue.
		return StringUtil.isBlank(value) ? defaultValue : value;
	}

	public static Boolean getBoolean(HttpServletRequest request, String key, Boolean defaultValue) {
		String value = getString(request, key);
		// Any value other than 'true' (ignoring case) parses to false; only an absent or blank
		// parameter yields defaultValue.
		return value == null ? defaultValue : Boolean.valueOf(value);
	}

	/**
	 * 以附件形式输出字节
	 */
	public static void downLoadFileByByte(HttpServletRequest request, HttpServletResponse response, byte[] bytes, String fileName) throws IOException {
		response.setContentType("application/octet-stream");
		// URLEncoder turns spaces into '+', which is rewritten to %20, so 'a b.pdf' is sent as
		// a%20b.pdf.
		response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
		// The declared length equals the byte count, and the whole content is held in memory
		// before writing.
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

	/**
	 * 以附件形式输出文件
	 */
	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String fullPath, String fileName) throws IOException {
		// Reads the whole file into memory before sending it.
		downLoadFileByByte(request, response, FileUtil.readByte(fullPath), fileName);
	}

	/**
	 * 文件不存在：404 及提示
	 */
	public static void responseNotExsitsFile(HttpServletResponse response) throws IOException {
		if (!response.isCommitted()) {
			// reset clears headers and any buffered body left from earlier output; it is skipped
			// once the response is committed, because reset would then throw
			// IllegalStateException.
			response.reset();
		}
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		response.setContentType("text/plain;charset=UTF-8");
		response.getOutputStream().write("文件不存在".getBytes(StandardCharsets.UTF_8));
	}
}
