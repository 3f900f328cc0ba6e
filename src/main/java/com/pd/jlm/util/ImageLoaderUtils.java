/*
 * Shares one lazily built DisplayImageOptions (loading placeholder, RGB_565 bitmaps, disk cache
 * only) across every display call made through the Universal Image Loader singleton.
 */
package com.pd.jlm.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pd.jlm.R;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {
	
	public static DisplayImageOptions mOptions;

	/**
	 * The method is synchronized, so concurrent first calls build the options only once.
	 */
	public static synchronized DisplayImageOptions getCustomOptions() {
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_pic)  
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.build();
		}
	    return mOptions;
	} 

	public static void displayImage(String path, ImageView view) {
		ImageLoader.getInstance().displayImage(path, view, getCustomOptions());
	}
	
	public static Bitmap getBitmapByUri(String uri) {
		// loadImageSync blocks the calling thread until the image is loaded.
		return  ImageLoader.getInstance().loadImageSync(uri);
	}
}
