/*
 * Keeps upload content as files under AppFileUtil.ATTACH_PATH. Only the relative path is returned
 * and recorded, so changing that root changes where every lookup goes.
 */
package com.lc.ibps.components.upload.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.components.upload.constants.SaveType;

import java.io.File;

/**
 * 磁盘存储：文件在附件根目录下
 */
public class UploadServiceDiskImpl<T extends FileInfo> extends AbstractUploadService<T> {
	@Override
	protected String getStoreType() {
		return SaveType.DISK.getValue();
	}

	@Override
	protected String write(String path, byte[] bytes) {
		FileUtil.writeByte(fullPath(path), bytes);
		return path;
	}

	@Override
	protected byte[] read(String path) {
		return FileUtil.readByte(fullPath(path));
	}

	@Override
	protected void remove(String path) {
		FileUtil.deleteFile(fullPath(path));
	}

	private static String fullPath(String path) {
		// Resolves a stored path such as yyyy/MM/dd/<id>.pdf against the attachment root.
		return new File(AppFileUtil.ATTACH_PATH, path).getPath();
	}
}
