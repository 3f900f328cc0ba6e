/*
 * Both syso overloads have empty bodies, so calling them produces no output.
 */
package com.pd.util;

public class DebugToolUtils {
	public static void syso(String msg) {
	}

	public static void syso(Class<?> clazz, String msg) {
	}
}
