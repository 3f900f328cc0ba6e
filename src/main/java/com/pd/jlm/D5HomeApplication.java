/*
 * Process start-up: onCreate prepares the shared helpers before any screen opens, and the static
 * methods look up open screens through D5ActivityManager, so other code can reach a screen by its
 * class name.
 */
package com.pd.jlm;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pd.jlm.common.Utils;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.ui.activity.BaseActivity;
import com.pd.jlm.util.FileUtils;

import org.json.JSONObject;

/**
 * The Application: sets up the image loader, the picture save folder and the Baidu map SDK, and
 * holds the push that opened the app until a screen shows it.
 */
public class D5HomeApplication extends Application {

	/** The push a notification opened the app with; PushUtils shows it and clears it. */
	public static JSONObject PUSH_JSON;

	@Override
	public void onCreate() {
		super.onCreate();
		// Utils keeps the application context rather than this object, so later helpers such as
		// getPhoneNumber work without an Activity.
		Utils.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		FileUtils.initImgSaveDir(this);
		SDKInitializer.initialize(this);
	}

	/** Whether the screen with this class name is open. */
	public static boolean isContain(String className) {
		return D5ActivityManager.getInstance().isContain(className);
	}

	/** The open screen with this class name, or null. */
	public static BaseActivity getActivity(String className) {
		// The cast throws ClassCastException if the screen found is not a BaseActivity.
		return (BaseActivity) D5ActivityManager.getInstance().getActivity(className);
	}
}
