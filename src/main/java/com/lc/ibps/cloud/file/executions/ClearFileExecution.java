/*
 * Deletes timed-out preview files. It walks the directory formed from the office output dir and a
 * fixed relative path and keeps only files whose names contain the timeout marker. Each of those
 * is removed once its last-modified age reaches beforeSeconds. As a Function<Void, Void> it always
 * returns null, and any exception stops the sweep and is only logged as a warning.
 */
package com.lc.ibps.cloud.file.executions;

import cn.hutool.core.io.FileUtil;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.SystemClock;
import com.lc.ibps.cloud.file.util.FileCleanUtil;
import com.lc.ibps.components.upload.util.UploadUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearFileExecution implements Function<Void, Void>, Serializable {
    private static final long serialVersionUID = 8111732968910437572L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ClearFileExecution.class);

    // 只匹配名称中带超时标记的文件
    private static final FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.getName().contains(FileCleanUtil.TIMEOUT_STR);
        }
    };

    /**
     * The age threshold is compared with >=, so a file whose age equals it exactly is removed.
     */
    private double beforeSeconds;

    public ClearFileExecution(double beforeSeconds) {
        this.beforeSeconds = beforeSeconds;
    }

    @Override
    public Void apply(Void unused) {
        try {
            String path = FileCleanUtil.getOfficOutputDir();
            String filePath = UploadUtil.mergeAbsolutePath(path, FileCleanUtil.FILE_RELATIVE_PATH);
            // 记录当前时间戳
            long currentTime = SystemClock.now();
            // Hutool's loopFiles descends into subdirectories, so marked files at any depth are
            // checked.
            List<File> timeoutFiles = FileUtil.loopFiles(filePath, fileFilter);
            if (BeanUtils.isNotEmpty(timeoutFiles)) {
                for (File timeoutFile : timeoutFiles) {
                    long lastModified = timeoutFile.lastModified();
                    // 设置在 N 秒以上文件被清理
                    double diffSeconds = SystemClock.diff(currentTime, lastModified);
                    if (diffSeconds >= beforeSeconds) {
                        FileUtil.del(timeoutFile);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Removing preview file ==> {}", timeoutFile.getAbsolutePath());
                        }
                    }
                }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Clean preview file successful by portal");
            }
        } catch (Exception e) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn(e.getMessage(), e);
            }
        }
        return null;
    }
}
