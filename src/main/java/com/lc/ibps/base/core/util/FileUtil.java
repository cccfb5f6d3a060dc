/*
 * Thin static facade over Hutool file I/O taking string paths: whole-file byte read and write,
 * parent directory creation, deletion and existence checks.
 */
package com.lc.ibps.base.core.util;

/**
 * 文件读写工具
 */
public class FileUtil {
	public static byte[] readByte(String path) {
		return cn.hutool.core.io.FileUtil.readBytes(path);
	}

	public static void writeByte(String path, byte[] bytes) {
		cn.hutool.core.io.FileUtil.writeBytes(bytes, path);
	}

	/**
	 * 创建文件所在目录
	 */
	public static void createFolderFile(String path) {
		// Creates only the parent directories of path, not path itself; for a/b/c.txt it creates
		// a/b.
		cn.hutool.core.io.FileUtil.mkParentDirs(path);
	}

	public static boolean deleteFile(String path) {
		// Hutool's del also removes directories recursively.
		return cn.hutool.core.io.FileUtil.del(path);
	}

	public static boolean isExistFile(String path) {
		return cn.hutool.core.io.FileUtil.exist(path);
	}
}
