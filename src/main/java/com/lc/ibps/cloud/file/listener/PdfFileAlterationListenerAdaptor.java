/*
 * Polls one file's directory and wakes threads waiting on a shared lock when that file appears or
 * changes. Callers start a monitor, wait on the lock with a timeout and recheck the file, then
 * stop the monitor to end its polling thread.
 */
package com.lc.ibps.cloud.file.listener;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监视预览的源文件或输出文件：文件出现或变化时唤醒在 lock 上等待的线程
 */
public class PdfFileAlterationListenerAdaptor extends FileAlterationListenerAdaptor {
    private final static Logger LOGGER = LoggerFactory.getLogger(PdfFileAlterationListenerAdaptor.class);

    private final Object lock;

    public PdfFileAlterationListenerAdaptor(Object lock) {
        this.lock = lock;
    }

    /**
     * 开始监视 file，返回运行中的监视器
     */
    public static FileAlterationMonitor start(Object lock, File file) throws Exception {
        // The observer can only scan a directory that exists, so the parent directory is created
        // first.
        file.getAbsoluteFile().getParentFile().mkdirs();
        // The filter matches only the exact file name, so sibling files never trigger a wake.
        FileAlterationObserver observer = new FileAlterationObserver(file.getAbsoluteFile().getParentFile(), f -> f.getName().equals(file.getName()));
        observer.addListener(new PdfFileAlterationListenerAdaptor(lock));
        // Polls every 200 ms; files present at start form the baseline, so only later creation or
        // change fires events.
        FileAlterationMonitor monitor = new FileAlterationMonitor(200, observer);
        monitor.start();
        return monitor;
    }

    /**
     * 停止监视，monitor 可为空
     */
    public static void stop(FileAlterationMonitor monitor) {
        if (monitor == null) {
            return;
        }
        try {
            monitor.stop(0);
        } catch (Exception e) {
            LOGGER.warn("停止文件监视失败", e);
        }
    }

    @Override
    public void onFileCreate(File file) {
        wake();
    }

    @Override
    public void onFileChange(File file) {
        wake();
    }

    private void wake() {
        synchronized (lock) {
            // notifyAll wakes every waiter, since several threads may share the lock; deletion is
            // not handled and wakes no one.
            lock.notifyAll();
        }
    }
}
