package com.pd.jlm.ui.photoview.log;

/**
 * Provides an interface to enable the library to output log messages to the
 * Android system.
 */
public interface Logger {

	/**
	 * These methods have the same shape as android.util.Log, so an implementation can forward each
	 * call directly.
	 */
	public int d(String tag, String msg);

	public int d(String tag, String msg, Throwable tr);

	public int e(String tag, String msg);

	public int e(String tag, String msg, Throwable tr);

	public int i(String tag, String msg);

	public int i(String tag, String msg, Throwable tr);

	public int v(String tag, String msg);

	public int v(String tag, String msg, Throwable tr);

	public int w(String tag, String msg);

	public int w(String tag, String msg, Throwable tr);
}
