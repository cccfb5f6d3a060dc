/*
 * Holds the names that preview conversion and cleanup share: the timeout marker, the preview
 * subdirectory and the output directory setting.
 */
package com.lc.ibps.cloud.file.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.web.util.AppFileUtil;

/**
 * 预览文件的位置与超时标记
 */
public class FileCleanUtil {
    /**
     * 超时后另行转换的预览文件名中的标记，清理任务只删带此标记的文件
     */
    public static final String TIMEOUT_STR = "_timeout.";

    /**
     * 预览文件在输出目录下的相对目录
     */
    public static final String FILE_RELATIVE_PATH = "preview";

    /**
     * office 转换输出目录，设置 office.output-dir，默认为附件根目录
     */
    public static String getOfficOutputDir() {
        return AppUtil.getProperty("office.output-dir", String.class, AppFileUtil.ATTACH_PATH);
    }
}
