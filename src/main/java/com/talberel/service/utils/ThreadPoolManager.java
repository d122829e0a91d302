/*
 * Lazily creates one shared instance on the first getInstance call, holding a cached thread pool
 * that reuses idle threads; addTask hands each Runnable to that pool.
 */
package com.talberel.service.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理, runs each added task on a background thread.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager sThreadPoolManager;
	private ExecutorService mExecutorService;

	private ThreadPoolManager() {
		mExecutorService = Executors.newCachedThreadPool();
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (sThreadPoolManager == null) {
			sThreadPoolManager = new ThreadPoolManager();
		}
		return sThreadPoolManager;
	}

	public void addTask(Runnable task) {
		mExecutorService.execute(task);
	}
}
