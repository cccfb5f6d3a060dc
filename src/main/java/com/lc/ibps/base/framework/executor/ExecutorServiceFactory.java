/*
 * Supplies one process-wide cached thread pool that creates threads on demand and retires idle
 * ones. All callers share it, so no caller may shut it down.
 */
package com.lc.ibps.base.framework.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池
 */
public class ExecutorServiceFactory {
	private static final ExecutorService DEFAULT_SHARED = Executors.newCachedThreadPool();

	public static ExecutorService getDefaultSharedExecutorService() {
		return DEFAULT_SHARED;
	}
}
