/*
 * Looks up the record store bean in the application context, either by type or by bean id.
 */
package com.lc.ibps.components.upload.util;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

/**
 * 取上传文件信息的持久化实现
 */
public class FileInfoPersistenceFactory {
	@SuppressWarnings("unchecked")
	public static <T extends FileInfo> IFileInfoPersistenceService<T> getIUploadResultPersistence() {
		return AppUtil.getBean(IFileInfoPersistenceService.class);
	}

	@SuppressWarnings("unchecked")
	public static <T extends FileInfo> IFileInfoPersistenceService<T> getIUploadResultPersistence(String beanId) {
		// The cast is unchecked because the bean's type parameter cannot be checked at runtime.
		return (IFileInfoPersistenceService<T>) AppUtil.getBean(beanId);
	}
}
