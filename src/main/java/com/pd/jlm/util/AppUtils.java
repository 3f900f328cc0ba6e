/*
 * Lists the installed packages that are not plain system apps as a map from package name to app
 * label, and checks whether a service class is among the running services. getAppNames passes each
 * package's ApplicationInfo through filterApp before loading its label; isServiceRunning works on
 * its own.
 */
package com.pd.jlm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils
{
	/**
	 * 获取手机上已安装的软件
	 * 
	 * @param context
	 * @return Map<String, String> 已安装软件的包名与应用名称
	 */
	public static Map<String, String> getAppNames(Context context)
	{
		PackageManager pm = context.getPackageManager();
		// Return a List of all packages that are installed on the device.
		List<PackageInfo> packinfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		Map<String, String> map = new HashMap<String, String>();
		for (PackageInfo info : packinfos)
		{
			// filterApp returns false only for system apps that were never updated, so only those
			// are skipped.
			if (!filterApp(info.applicationInfo))
			{
				continue;
			}
			// The package name is the key, so each package appears once with its loaded label.
			map.put(info.packageName, info.applicationInfo.loadLabel(pm).toString());
			
		}

		return map;
	}

	/**
	 * 判断是否是第三方应用程序
	 * 
	 * @param info
	 * @return
	 */
	public static boolean filterApp(ApplicationInfo info)
	{
		// 有些系统应用是可以更新的，如果用户自己下载了一个系统的应用来更新了原来的，它还是系统应用，这个就是判断这种情况的
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
		{
			// An updated system app still has FLAG_SYSTEM set, so this check must come before the
			// FLAG_SYSTEM test to keep it.
			return true;
		}
		else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isServiceRunning(Context context, String calssName)
	{
		boolean isRunning = false;
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(50);
		for (ActivityManager.RunningServiceInfo info : serviceList)
		{
			String clz = info.service.getClassName();
			// Exact match on the fully qualified class name; a null calssName throws here once the
			// list has an entry.
			if (calssName.equals(clz))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
