/*
 * Keeps soft references to activities in a static map keyed by class name and forwards protocol
 * messages to the registered activity on top of the current task.
 */
package com.pd.jlm.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.pd.jlm.ui.activity.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class D5ActivityManager
{
	private static D5ActivityManager mInstance = null;
	// Activity软引用管理
	private static Map<String, SoftReference<Object>> activities;
	
	
	public static D5ActivityManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new D5ActivityManager();
			
			// Created only here, so before the first getInstance call it is null and
			// sendMsg2TopActivity skips dispatch.
			activities = new HashMap<String, SoftReference<Object>>();
		}
		
		return mInstance;
	}
	
	public void putActivity(SoftReference<Object> activity)
	{
		// Keyed by class name, so a second instance of a class replaces the first; get() must
		// still be non-null here.
		String key = activity.get().getClass().getName();
		activities.put(key, activity);
	}
	
	public Object getActivity(String key)
	{
		// Returns null both for an unknown key and for an entry whose referent the collector has
		// cleared.
		if (isContain(key))
			return activities.get(key).get();
		else
			return null;
	}
	
	public boolean removeActivity(String key)
	{
		if (isContain(key))
		{
			activities.remove(key);
			return true;
		} else
		{
			return false;
		}
	}
	
	public boolean isContain(String key)
	{
		return activities.containsKey(key);
	}
	
	public final static int ACTION_NETWORK = 400;
	
	public static void sendMsg2TopActivity(int action, JSONObject json, Context context)
	{
		// 获取当前界面类名
		String runningActivity = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
		// Only a registered class name of the top activity gets the message.
		if (activities != null && activities.containsKey(runningActivity))
		{
			// 回调到BaseActivity的onProtocolMsg(int action, JSONObject json)
			((BaseActivity) activities.get(runningActivity).get()).onProtocolMsg(action, json);
		}
	}
}
