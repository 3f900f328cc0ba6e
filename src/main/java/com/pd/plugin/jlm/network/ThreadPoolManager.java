/*
 * A lazily created singleton; getInstance is synchronized so two threads cannot create two pools.
 * The cached pool reuses idle threads and adds one for each extra concurrent task.
 */
package com.pd.plugin.jlm.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide pool that runs network tasks off the calling thread.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	private ThreadPoolManager() {
	}

	public void excuteTask(Runnable task) {
		pool.execute(task);
	}
}
