/*
 * Validates an upload by name and content. Both the lowercased extension and the header-detected
 * type are compared against configurable comma lists, and a rejection throws
 * IllegalArgumentException. The lists are reread from settings on each call.
 */
package com.lc.ibps.base.framework.file.utils;

import cn.hutool.core.io.FileTypeUtil;
import cn.hutool.core.io.file.FileNameUtil;

import com.lc.ibps.base.core.util.AppUtil;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 上传文件检查：扩展名和按文件头识别的真实类型须在白名单内（启用时），且不在黑名单内（启用时）
 */
public class FileCheckUtil {
	private static final String DEFAULT_WHITE = "jpg,jpeg,png,gif,bmp,pdf,txt,csv,doc,docx,xls,xlsx,ppt,pptx,odt,ods,odp,zip,rar,mp3,mp4";
	private static final String DEFAULT_BLACK = "exe,dll,bat,cmd,com,msi,sh,jsp,jspx,php,asp,aspx";

	public static void check(String fileName, InputStream is, boolean isCheckWhiteEnabled, boolean isCheckBlankEnabled) {
		String ext = FileNameUtil.extName(fileName).toLowerCase();
		String realType = FileTypeUtil.getType(is, fileName);
		// Both entries are checked: a.JPG detected as png gives [jpg, png], and when detection
		// yields null the extension is used twice.
		List<String> types = Arrays.asList(ext, realType == null ? ext : realType.toLowerCase());
		// The whitelist needs every entry present, while the blacklist rejects if any entry
		// matches, so a renamed file is still judged by its detected type.
		if (isCheckWhiteEnabled && !list("com.lc.ibps.upload.check.white.list", DEFAULT_WHITE).containsAll(types)) {
			throw new IllegalArgumentException("不在允许上传的文件类型内：" + types);
		}
		if (isCheckBlankEnabled && types.stream().anyMatch(list("com.lc.ibps.upload.check.black.list", DEFAULT_BLACK)::contains)) {
			throw new IllegalArgumentException("禁止上传的文件类型：" + types);
		}
	}

	private static List<String> list(String key, String defaultValue) {
		// Splitting on commas with surrounding spaces turns 'jpg , png' into [jpg, png].
		return Arrays.asList(AppUtil.getProperty(key, String.class, defaultValue).toLowerCase().split("\\s*,\\s*"));
	}
}
