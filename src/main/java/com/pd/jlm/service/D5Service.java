/*
 * Keeps a background location track and pushes it to the server. onCreate starts UploadTrackTask
 * on its own thread with the main-thread handler, each fix that arrives there is stored and the
 * whole pending track is uploaded, and onDestroy closes the task.
 */
package com.pd.jlm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.pd.jlm.common.FileManager;
import com.pd.jlm.common.Utils;
import com.pd.jlm.communication.RestMessage;
import com.pd.jlm.communication.UploadTrackTask;
import com.pd.jlm.data.Setting;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.protocol.Protocol;
import com.pd.util.BaiduLocation;
import com.pd.util.D5Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Background service started by AppEngine.startBackgroundService. It runs UploadTrackTask, which
 * asks for a location fix every 20 minutes. Each fix is appended to the track file
 * (FileManager.getD5HomeInfoTrackPath) and the points not yet uploaded are sent with
 * upload_track (29); when the server accepts them, ProtocolParserUtil calls cleanData, which
 * empties the file.
 */
public class D5Service extends Service {

	private static final D5Logger log = new D5Logger(D5Service.class);

	private UploadTrackTask mTrackTask;

	/**
	 * Bound to the main looper, so results from the task's thread are handled on the main thread,
	 * one at a time.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaiduLocation.WHAT_LOCATION_OK:
				if (msg.obj instanceof BDLocation) {
					saveAndUpload((BDLocation) msg.obj);
				}
				break;
			case BaiduLocation.WHAT_LOCATION_FAILED:
				log.error("track location failed: " + msg.obj);
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RestMessage msg = new RestMessage(Protocol.upload_track, "");
		msg.setObject(this);
		mTrackTask = new UploadTrackTask(msg, mHandler);
		new Thread(mTrackTask, "UploadTrackTask").start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, which keeps the
		// tracking going.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mTrackTask != null) {
			// The task is closed and dropped here; a later onCreate starts a new one.
			mTrackTask.close();
			mTrackTask = null;
		}
		super.onDestroy();
	}

	private void saveAndUpload(BDLocation location) {
		try {
			JSONObject point = new JSONObject();
			point.put("time", Utils.getNowTime());
			point.put("gps", location.getLongitude() + "," + location.getLatitude());
			point.put("address", location.getAddrStr() == null ? "" : location.getAddrStr());
			// The file holds JSON objects joined by commas, with no brackets. A comma goes first
			// only when the file already has content, so after two fixes it reads {..},{..}.
			String old = FileManager.readFromSDCard(trackDir(), trackName());
			FileManager.writeToSDCard(trackDir(), trackName(),
					(TextUtils.isEmpty(old) ? "" : ",") + point.toString(), true);
			// Re-read so that the upload carries every point not yet cleared, not only this one.
			String points = FileManager.readFromSDCard(trackDir(), trackName());

			Setting setting = AppEngine.getInstance().getSetting();
			JSONObject json = new JSONObject();
			json.put("nns_method", Protocol.upload_track);
			json.put("nns_user_id", setting.getUserId());
			json.put("nns_author_code", setting.getAuthorCode());
			// Wrapping the file text in brackets turns it into a JSON array; if the re-read gives
			// null, only the new point is sent.
			json.put("nns_data", "[" + (points == null ? point.toString() : points) + "]");
			AppEngine.getInstance().getProtocolSendUtil().uploadTrack(json);
		} catch (JSONException e) {
			log.error("track json", e);
		}
	}

	private static String trackDir() {
		String path = FileManager.getD5HomeInfoTrackPath();
		// Everything before the last separator: "/x/y/track" gives "/x/y".
		return path.substring(0, path.lastIndexOf(File.separator));
	}

	private static String trackName() {
		String path = FileManager.getD5HomeInfoTrackPath();
		// Everything after the last separator, which is "track" in the same example.
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/** Empties the track file once its points are uploaded. */
	public static void cleanData() {
		// Overwrites instead of appending, so the file becomes empty and the next fix is written
		// without a leading comma.
		FileManager.writeToSDCard(trackDir(), trackName(), "", false);
	}
}
