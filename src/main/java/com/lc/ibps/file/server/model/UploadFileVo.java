/*
 * Carries the upload parameters that the upload endpoints bind from JSON, either as a request body
 * or as a request-parameter string. Chunked uploads group their parts by fileMd5 and order them by
 * chunk.
 */
package com.lc.ibps.file.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 上传参数；isChunk 表示分块上传，chunk 为分块序号
 */
public class UploadFileVo {
	private String fileName;
	/**
	 * Boxed, so an absent size stays null rather than becoming zero.
	 */
	private Long fileSize;
	/**
	 * Set true for saveFile when the bytes are already stored under fileMd5, so a new record is
	 * made without merging chunks.
	 */
	private boolean fileExists;
	private String uploadType;
	/**
	 * Hex MD5 of the whole file; the key for checkMd5, checkChunk and for merging chunks.
	 */
	private String fileMd5;
	private boolean isChunk;
	/**
	 * Kept as text, so the chunk number arrives as a string such as "1".
	 */
	private String chunk;
	private Long chunkSize;
	/**
	 * Names a store such as "disk" or "db"; unknown names are refused.
	 */
	private String storeType;
	/**
	 * The tests show that a curUserId inside this JSON does not set the record's creator.
	 */
	private String paramJson;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isFileExists() {
		return fileExists;
	}

	public void setFileExists(boolean fileExists) {
		this.fileExists = fileExists;
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	/**
	 * Without this name, Jackson would map the boolean getter isChunk to property "chunk",
	 * colliding with the String chunk property below.
	 */
	@JsonProperty("isChunk")
	public boolean isChunk() {
		return isChunk;
	}

	/**
	 * Pins the setter to "isChunk" as well, since setIsChunk and the getter must share one JSON
	 * name.
	 */
	@JsonProperty("isChunk")
	public void setIsChunk(boolean isChunk) {
		this.isChunk = isChunk;
	}

	/**
	 * Names chunk explicitly so it stays apart from the isChunk accessors.
	 */
	@JsonProperty("chunk")
	public String getChunk() {
		return chunk;
	}

	@JsonProperty("chunk")
	public void setChunk(String chunk) {
		this.chunk = chunk;
	}

	public Long getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(Long chunkSize) {
		this.chunkSize = chunkSize;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public String getParamJson() {
		return paramJson;
	}

	public void setParamJson(String paramJson) {
		this.paramJson = paramJson;
	}
}
