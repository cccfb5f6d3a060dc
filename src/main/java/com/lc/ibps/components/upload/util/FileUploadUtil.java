/*
 * Reads upload settings. The default storage type is disk when the setting is absent.
 */
package com.lc.ibps.components.upload.util;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 上传设置
 */
public class FileUploadUtil {
	/**
	 * 默认存储类型，设置 com.lc.ibps.upload.save-type
	 */
	public static String getSaveType() {
		return AppUtil.getProperty("com.lc.ibps.upload.save-type", String.class, "disk");
	}
}
