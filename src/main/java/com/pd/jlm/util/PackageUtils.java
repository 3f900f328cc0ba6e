/*
 * Reads the app's own version name and version code, or the version code of any installed package,
 * from PackageManager. Each lookup catches a missing package, prints the stack trace and returns
 * its starting value: null for the name and 0 for a code.
 */
package com.pd.jlm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本工具
 *
 */
public class PackageUtils {
	/**
	 * 读取版本号
	 * 
	 * @param context
	 *            上下文
	 * @return 返回版本名称
	 */
	public static String getVersion(Context context) {

		String version = null;
		try {
			String pkName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkName,
					0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 当前软件版本
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			String pkName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkName,
					0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 返回指定包名的已安装的软件版本信息
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            应用的包名
	 */
	public static int getVersionCode(Context context, String packageName) {
		// Callers can only tell a missing package by the 0 result, because NameNotFoundException
		// is swallowed below.
		int version = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}
}
