/*
 * An eagerly created singleton that holds a fixed pool of POOL_SIZE threads; every excute call
 * hands its task to that pool.
 */
package com.pd.jlm.communication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared thread pool that runs the HTTP tasks of RestClient (host and plug-in).
 */
public class ThreadPoolUtil {

	private static final int POOL_SIZE = 5;

	private static ThreadPoolUtil mInstance = new ThreadPoolUtil();

	private ExecutorService mExecutor;

	private ThreadPoolUtil() {
		// When all five threads are busy, further tasks wait in the pool's unbounded queue until a
		// thread is free.
		mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static ThreadPoolUtil getInstance() {
		return mInstance;
	}

	public void excute(Runnable task) {
		mExecutor.execute(task);
	}
}
