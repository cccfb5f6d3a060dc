/*
 * Contract for an attachment record: identity, name, extension, which store holds it, its path
 * there, and settable content bytes.
 */
package com.lc.ibps.api.base.file;

/**
 * 文件信息：附件记录及其存储位置、内容
 */
public interface FileInfo {
	String getId();

	String getFileName();

	String getExt();

	String getStoreType();

	String getFilePath();

	byte[] getFileBytes();

	void setFileBytes(byte[] fileBytes);
}
