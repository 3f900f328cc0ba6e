/*
 * Static helpers for plugin APKs. saveDir fixes the download folder on external storage, and
 * isDownLoadComplete checks for a file there named after the download URL. isPluginPkgInstalled
 * asks PackageManager whether a package exists, installPlugin opens the system installer on a file
 * path, and openPlugin launches a named activity of another package. handleOnItemClick ties these
 * together by opening the plugin only when its package is installed; otherwise it does nothing.
 */
package com.pd.jlm.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import cn.aigestudio.downloader.utils.FileUtil;

import java.io.File;

public class PluginsController {

	private static String saveDir = Environment.getExternalStorageDirectory() + "/D5Home/Plugin/"; // sd卡地址

	public static String getSaveDir() {
		return PluginsController.saveDir;
	}
	
	
	/**
	 * 检查插件是否下载完成
	 * @param downLoadUrl 插件对应的URL
	 * @return
	 */
	public static boolean isDownLoadComplete(String downLoadUrl) {
		File dir = new File(saveDir);
		// The file name is taken from the URL with all slashes removed, so the downloader must
		// save the file under that same name for the check to find it.
		String fileName = FileUtil.getFileNameFromUrl(downLoadUrl).replace("/", "");
		File downFile = new File(dir, fileName);
		if (downFile != null && downFile.exists()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 判断应用是否已经安装
	 * @param pkgName
	 * @return
	 */
	public static boolean isPluginPkgInstalled(Context context, String pkgName) {
		if (pkgName == null || "".equals(pkgName)) {
			return false;
		}
		try {
			// Flags 0 requests no extra data. A missing package throws NameNotFoundException,
			// which is turned into false.
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkgName, 0);
			if (info != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return false;
	}
	
	public static void installPlugin(Context context, String path) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File downFile = new File(path);
		intent.setDataAndType(Uri.fromFile(downFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	
	/**
	 * 打开插件
	 */
	public static void openPlugin(Context context, String pkgName, String plugin_entrance, boolean toDeviceList) {
		Intent intent = new Intent();
		ComponentName cmp = new ComponentName(pkgName, plugin_entrance);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		// NEW_TASK allows the launch from any Context, including one that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		context.startActivity(intent);
	}
	
	
	/**
	 * 处理点击插件item方法
	 * 已安装则打开插件
	 */
	public static void handleOnItemClick(Context context, String pkgName, String plugin_entrance, String downLoadUrl) {
		if (isPluginPkgInstalled(context, pkgName)) {
			openPlugin(context, pkgName, plugin_entrance, false);
		}
	}
	
}
