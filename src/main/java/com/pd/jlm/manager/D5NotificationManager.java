/*
 * Builds and posts system notifications for pushed JSON messages: member-add confirmations and
 * results get a phone-prefixed text looked up from a numeric message code, while
 * showNotification4DianLiang uses the raw nickname and message. All three go through
 * showNotification, which opens LoadingActivity on tap and, for confirmation messages only, parks
 * the JSON in a static application field.
 */
package com.pd.jlm.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pd.jlm.D5HomeApplication;
import com.pd.jlm.R;
import com.pd.jlm.ui.activity.LoadingActivity;
import com.pd.jlm.util.RecodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

//通知栏对象
public class D5NotificationManager
{
	
	private static D5NotificationManager mInstance = null;
	
	/**
	 * Every notification uses this one id, so a new one replaces whatever this class posted
	 * before.
	 */
	private static final int NOTIFICATION_ID = 1001;
	
	public static D5NotificationManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new D5NotificationManager();
		}
		return mInstance;
	}
	
	
	public void showNotification4SureAddMember(Context context, JSONObject json) throws JSONException
	{
		// Missing keys throw JSONException and a non-numeric message throws NumberFormatException,
		// before anything is shown.
		String string = "[" + json.getString("phone") + "]" + RecodeUtil.getStringByCode(context,
				Integer.parseInt(json.getString("message")), "");
		// Only this path passes true, so only confirmation requests store their JSON statically.
		showNotification(context, string, json, true);
	}
	
	
	public void showNotification4AddMemberResult(Context context, JSONObject json) throws JSONException
	{
		// 自定义消息
		String string = "[" + json.getString("phone") + "]" + RecodeUtil.getStringByCode(context,
				Integer.parseInt(json.getString("message")), "");
		showNotification(context, string, json, false);
	}
	
	public void showNotification4DianLiang(Context context, JSONObject json) throws JSONException
	{
		// 自定义消息
		String string = "[" + json.getString("nickname") + "]：" + json.getString("message");
		showNotification(context, string, json, false);
	}
	
	
	private void showNotification(Context context, String str, JSONObject json, boolean isAction)
	{
		// The app name serves as both ticker text and title.
		String appName = context.getResources().getString(R.string.app_name);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建通知消息
		Notification notification = new Notification(R.drawable.ic_launcher, appName,System.currentTimeMillis());
		// 设置声音，这里使用系统默认
		notification.defaults = Notification.DEFAULT_SOUND;
		// 设置震动模式
		notification.vibrate = new long[]{0, 100, 200, 300};
		// 点击后自动清除的通知消息
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 创建意图
		Intent notificationIntent = new Intent(context, LoadingActivity.class);
		// 推送消息支持行为
		if (isAction)
		{
			// 保存到静态的JSONObject
			D5HomeApplication.PUSH_JSON = json;
		}
		
		// The intent carries no extras; the payload travels only through the static PUSH_JSON,
		// which a later confirmation overwrites.
		notificationIntent.setAction("android.intent.action.VIEW");

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// 初始化PendingIntent
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		// 更新通知消息
		notification.setLatestEventInfo(context, appName, str, contentItent);
		
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
	
}
