/*
 * Holds one attachment record: the FILE_ATTACHMENT columns plus the file content, which is kept in
 * memory only.
 */
package com.lc.ibps.common.file.persistence.entity;

import com.lc.ibps.api.base.file.FileInfo;

import java.util.Date;

/**
 * 附件，表 FILE_ATTACHMENT；fileName 不含扩展名
 */
public class AttachmentPo implements FileInfo {
	private String id;
	private String fileName;
	private String ext;
	private Long totalBytes;
	/**
	 * A SaveType value naming the backend that holds the content. The upload service for this type
	 * reads and removes it.
	 */
	private String storeType;
	/**
	 * The backend-relative path that is passed to that backend's write, read and remove, in the
	 * form yyyy/MM/dd/<id>.pdf.
	 */
	private String filePath;
	/**
	 * Not among the inserted or selected columns. downloadFile fills it from the backend.
	 */
	private byte[] fileBytes;
	/**
	 * The hex MD5 of the content, used to find an existing stored copy and to name the chunk
	 * directory.
	 */
	private String md5;
	private String typeId;
	private String creator;
	private Date createTime;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public Long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(Long totalBytes) {
		this.totalBytes = totalBytes;
	}

	@Override
	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public byte[] getFileBytes() {
		return fileBytes;
	}

	@Override
	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
