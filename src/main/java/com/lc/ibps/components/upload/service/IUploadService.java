/*
 * Defines one storage backend's upload, chunk, download and delete operations.
 * setFileInfoPersistenceService supplies the record store that the other methods use.
 */
package com.lc.ibps.components.upload.service;

import com.lc.ibps.api.base.file.FileInfo;

import java.io.InputStream;
import java.util.Map;

/**
 * 一种存储类型的上传下载服务
 */
public interface IUploadService<T extends FileInfo> {
	void setFileInfoPersistenceService(IFileInfoPersistenceService<T> fileInfoPersistenceService);

	/**
	 * 上传文件；参数带 isChunk 和 chunk 时只保存该分块，返回 null
	 */
	T uploadFile(InputStream is, Map<String, Object> params) throws Exception;

	/**
	 * True when any record already has this MD5, which lets the caller reuse that content through
	 * saveFile.
	 */
	boolean checkMd5(String fileMd5) throws Exception;

	/**
	 * Reports whether the chunk named in params is already on disk.
	 */
	boolean checkChunk(Map<String, Object> params) throws Exception;

	/**
	 * 为已存储的文件（按 fileMd5）保存新的附件记录
	 */
	T saveFile(Map<String, Object> params) throws Exception;

	/**
	 * 合并 fileMd5 的各分块并存储
	 */
	T mergeChunks(Map<String, Object> params) throws Exception;

	/**
	 * 删除存储的文件及附件记录
	 */
	void deleteFile(String[] ids) throws Exception;

	/**
	 * 附件记录及文件内容
	 */
	T downloadFile(String id) throws Exception;

	byte[] getFile(String id) throws Exception;
}
