package com.pd.jlm.communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.pd.jlm.R;
import com.pd.util.D5Logger;

public class D5Notification {

	private D5Logger log = new D5Logger(D5Notification.class);
	
	/**
	 * The type is both the push_type extra and the notification id, so a later notification of the
	 * same type replaces the earlier one.
	 */
	public void sendNotification(Context context, String title, String message, 
			int type, Intent i) {
		// base on notification manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		try {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("push_type", type);
			// The type is the request code, so each type keeps its own pending intent and extras;
			// FLAG_UPDATE_CURRENT gives one of the same type the latest extras.
			PendingIntent pi = PendingIntent.getActivity(context, type, i, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(context, title, message, pi);
		} catch (Resources.NotFoundException e) {
			log.error("NotFoundException:" , e);
		}

		notificationManager.notify(type, n);
	}
}
