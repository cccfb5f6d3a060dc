/*
 * Every operation except a chunk write reaches the persistence service, so that service must be
 * set first. checkMd5 and checkChunk let a caller skip content that is already present. Chunk
 * uploads become a record only after a later mergeChunks call. store is the one place that names
 * the object, computes its size and MD5, and saves the record; subclasses only see relative paths.
 */
package com.lc.ibps.components.upload.impl;

import cn.hutool.core.io.file.FileNameUtil;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/**
 * 各存储类型共用的上传逻辑：分块暂存在附件根目录的 chunks 下，合并后与整文件一样交给存储，再保存附件记录。
 * 子类只负责按路径写、读和删除文件内容。
 */
public abstract class AbstractUploadService<T extends FileInfo> implements IUploadService<T> {
	protected IFileInfoPersistenceService<T> fileInfoPersistenceService;

	@Override
	public void setFileInfoPersistenceService(IFileInfoPersistenceService<T> fileInfoPersistenceService) {
		this.fileInfoPersistenceService = fileInfoPersistenceService;
	}

	/**
	 * 存储类型，见 SaveType
	 */
	protected abstract String getStoreType();

	/**
	 * 写入文件内容，返回实际存储路径
	 */
	protected abstract String write(String path, byte[] bytes) throws Exception;

	protected abstract byte[] read(String path) throws Exception;

	protected abstract void remove(String path) throws Exception;

	@Override
	public T uploadFile(InputStream is, Map<String, Object> params) throws Exception {
		// The whole stream is read into memory, for chunks and whole files alike.
		byte[] bytes = IOUtils.toByteArray(is);
		String chunk = MapUtil.getString(params, "chunk");
		// A chunk write needs both isChunk true and a non-blank chunk. Otherwise the bytes are
		// stored as a complete file.
		if (Boolean.TRUE.equals(MapUtil.getBool(params, "isChunk")) && StringUtil.isNotBlank(chunk)) {
			FileUtil.writeByte(getChunkFile(params, chunk).getPath(), bytes);
			return null;
		}
		return store(bytes, params);
	}

	@Override
	public boolean checkMd5(String fileMd5) throws Exception {
		return fileInfoPersistenceService.getByMd5(fileMd5) != null;
	}

	@Override
	public boolean checkChunk(Map<String, Object> params) throws Exception {
		File chunkFile = getChunkFile(params, MapUtil.getString(params, "chunk"));
		Long chunkSize = MapUtil.getLong(params, "chunkSize");
		// Without chunkSize only existence is checked. With it, the length must match exactly, for
		// example 5242880 for a 5 MB chunk.
		return chunkFile.isFile() && (chunkSize == null || chunkFile.length() == chunkSize);
	}

	@Override
	public T saveFile(Map<String, Object> params) throws Exception {
		T stored = fileInfoPersistenceService.getByMd5(MapUtil.getString(params, "fileMd5"));
		if (stored == null) {
			throw new IllegalArgumentException("文件不存在，请重新上传");
		}
		// The new record reuses the stored copy's backend and path, so no content is written.
		params.put("storeType", stored.getStoreType());
		params.put("filePath", stored.getFilePath());
		return fileInfoPersistenceService.saveFileInfo(params);
	}

	@Override
	public T mergeChunks(Map<String, Object> params) throws Exception {
		// The parent of chunk "0" is the per-MD5 directory that holds all the chunks.
		File chunkDir = getChunkFile(params, "0").getParentFile();
		File[] chunks = chunkDir.listFiles();
		if (chunks == null || chunks.length == 0) {
			throw new IllegalArgumentException("分块不存在，请重新上传");
		}
		// Numeric order matters here, because sorting by name would put "10" before "2". A name
		// that is not an integer throws NumberFormatException.
		Arrays.sort(chunks, Comparator.comparingInt(chunk -> Integer.parseInt(chunk.getName())));
		ByteArrayOutputStream merged = new ByteArrayOutputStream();
		for (File chunk : chunks) {
			merged.write(FileUtil.readByte(chunk.getPath()));
		}
		T fileInfo = store(merged.toByteArray(), params);
		// Chunks are deleted only after store succeeds, so a failed merge leaves them on disk for
		// another attempt.
		FileUtil.deleteFile(chunkDir.getPath());
		return fileInfo;
	}

	@Override
	public void deleteFile(String[] ids) throws Exception {
		for (String id : ids) {
			T fileInfo = fileInfoPersistenceService.get(id);
			if (fileInfo != null && StringUtil.isNotBlank(fileInfo.getFilePath())) {
				// Content is removed before the records are deleted. Records with no path skip the
				// backend call.
				remove(fileInfo.getFilePath());
			}
		}
		fileInfoPersistenceService.deleteByIds(ids);
	}

	@Override
	public T downloadFile(String id) throws Exception {
		T fileInfo = fileInfoPersistenceService.get(id);
		if (fileInfo == null) {
			throw new IllegalArgumentException("附件不存在：" + id);
		}
		fileInfo.setFileBytes(read(fileInfo.getFilePath()));
		return fileInfo;
	}

	@Override
	public byte[] getFile(String id) throws Exception {
		return downloadFile(id).getFileBytes();
	}

	private T store(byte[] bytes, Map<String, Object> params) throws Exception {
		String ext = FileNameUtil.extName(MapUtil.getString(params, "originalFilename"));
		// For example, "a.pdf" gives yyyy/MM/dd/<unique id>.pdf, and a name without an extension
		// gets no dot.
		String path = StringUtil.build(DateFormatUtil.format(new Date(), "yyyy/MM/dd/"), UniqueIdUtil.getId(), StringUtil.isBlank(ext) ? "" : "." + ext);
		params.put("filePath", write(path, bytes));
		params.put("storeType", getStoreType());
		params.put("fileSize", bytes.length);
		// Size and MD5 are computed from the stored bytes and replace any values the caller put in
		// params.
		params.put("fileMd5", DigestUtils.md5Hex(bytes));
		return fileInfoPersistenceService.saveFileInfo(params);
	}

	private static File getChunkFile(Map<String, Object> params, String chunk) {
		// The chunk number becomes the file name, so mergeChunks can read it back as an integer.
		return new File(new File(AppFileUtil.ATTACH_PATH, "chunks"), MapUtil.getString(params, "fileMd5") + File.separator + chunk);
	}
}
