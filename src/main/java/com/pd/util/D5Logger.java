/*
 * Wraps android.util.Log and tags every entry with the full class name passed to the constructor.
 * Messages are cast to String, so a non-String message throws ClassCastException. The error
 * variants catch that and print a fixed line to standard output, while the info variants let it
 * propagate to the caller.
 */
package com.pd.util;

import android.util.Log;

public class D5Logger
{
    @SuppressWarnings("rawtypes")
	private Class clazz;

    @SuppressWarnings("rawtypes")
	public D5Logger(Class clazz)
    {
        this.clazz = clazz;
    }

    /**
     * 使用了android自带的日志函数
     */
    public void info(Object message)
    {
        Log.i(clazz.getName(), (String)message);
    }

    public void info(Object message, Throwable exception)
    {
        Log.i(clazz.getName(), (String)message, exception);

    }

    public void error(Object message)
    {
        try {
        	Log.e(clazz.getName(), (String)message);
		} catch (Exception e) {

			System.out.println("Wrong logs!!!!!!!!");
		}
    }

    public void error(Object message, Throwable exception)
    {
        try {
        	Log.e(clazz.getName(), (String)message, exception);
		} catch (Exception e) {

			System.out.println("Wrong logs!!!!!!!!");
		}
    }
}
