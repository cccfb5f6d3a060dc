/*
 * Defines the record store that the upload services use to save records, find them by id or MD5,
 * and delete them.
 */
package com.lc.ibps.components.upload.service;

import com.lc.ibps.api.base.file.FileInfo;

import java.util.Map;

/**
 * 上传文件信息的持久化
 */
public interface IFileInfoPersistenceService<T extends FileInfo> {
	/**
	 * 由上传参数（originalFilename、fileSize、storeType、filePath、fileMd5、typeId、curUserId）新增记录
	 */
	T saveFileInfo(Map<String, Object> params);

	T get(String id);

	T getByMd5(String md5);

	void deleteByIds(String... ids);
}
