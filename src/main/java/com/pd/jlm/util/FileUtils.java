/*
 * Writes bitmaps as PNG files into a cache folder. initImgSaveDir must run first, because
 * saveBitmap2File writes into the static directory it sets.
 */
package com.pd.jlm.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

	// 图片存储文件夹
	private static File saveImgDir;

	/**
	 * 初始化文件存储路径
	 * 
	 * @param context
	 */
	public static void initImgSaveDir(Context context) {
		// The folder comes from the image loader's StorageUtils for this relative path; saveImgDir
		// stays null until this runs.
		saveImgDir = StorageUtils.getOwnCacheDirectory(context,
				"D5Home/SaveImgCache");
	}

	/**
	 * 将bitmap以png文件的方式存储在本地图片文件夹
	 * 
	 * @param bitmap
	 * @param path
	 */
	public static void saveBitmap2File(Bitmap bitmap, String path) {
		path = path.substring(path.lastIndexOf("/"));
		File file = new File(saveImgDir, path + ".png");
		FileOutputStream fos = null;
		if (file.exists()) {
			file.delete();
		}
		try {
			// Nothing is written when createNewFile returns false.
			boolean flag = file.createNewFile();
			if (flag) {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
