/*
 * Builds absolute upload paths and full file names.
 */
package com.lc.ibps.components.upload.util;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.nio.file.Paths;

/**
 * 上传路径与文件名
 */
public class UploadUtil {
	public static String mergeAbsolutePath(String path, String relativePath) {
		// A relative result resolves against the working directory and dot segments collapse. For
		// example, ("a", "b/../c") ends in a/c.
		return Paths.get(path, relativePath).toAbsolutePath().normalize().toString();
	}

	/**
	 * 文件名加扩展名
	 */
	public static String getFileName(String fileName, String ext) {
		// For example, ("report", "pdf") gives "report.pdf", and a blank ext leaves the name
		// unchanged.
		return StringUtil.isBlank(ext) ? fileName : StringUtil.build(fileName, ".", ext);
	}
}
