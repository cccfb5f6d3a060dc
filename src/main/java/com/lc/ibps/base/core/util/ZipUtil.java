package com.lc.ibps.base.core.util;

/**
 * 压缩工具
 */
public class ZipUtil {
	/**
	 * 把 path 压缩为旁边的 path.zip，delete 为真时删除源文件或目录
	 */
	public static void zip(String path, boolean delete) {
		cn.hutool.core.util.ZipUtil.zip(path, path + ".zip", false);
		if (delete) {
			cn.hutool.core.io.FileUtil.del(path);
		}
	}
}
