/*
 * Builds and queues requests. Each public method fills a message object, or a JSONObject, with the
 * stored user id and author code, serializes it and passes it to one of two private senders.
 * send2device targets the device server URL, and send targets the main server URL. Both add method
 * and data query parameters and queue a GET on RestClient. uploadDeviceHandle instead queues a
 * DEVICEPOST with the JSON body held in the message's extra field.
 */
package com.pd.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.pd.communication.RestClient;
import com.pd.communication.RestMessage;
import com.pd.engine.AppEngine;
import com.pd.entity.MsgAddFamilyDevice;
import com.pd.plugin.jlm.entity.MsgDeleteDevice;
import com.pd.plugin.jlm.entity.MsgGetFamilyDevices;
import com.pd.plugin.jlm.entity.MsgRenameDevice;
import com.pd.jlm.util.FormatUtils;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSendUtil {

	/**
	 * Reads the app's versionCode from PackageManager. Any exception is ignored and 0 is returned,
	 * so the request is still sent with version 0.
	 */
	private int getVersion() {
		int verCode = 0;
		try {
			Context context = AppEngine.getInstance().getContext();
			PackageManager pManager = context.getPackageManager();
			PackageInfo packageInfo = pManager.getPackageInfo(
					context.getPackageName(), 0);
			verCode = packageInfo.versionCode;
		} catch (Exception e) {

		}
		return verCode;
	}

	/**
	 * 获取设备信息
	 */
	public void getFamilyDevices() {
		MsgGetFamilyDevices m = new MsgGetFamilyDevices();
		m.setNns_method(Protocol.get_family_devices);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting().getAuthorCode());
		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.get_family_devices, json);

	}

	/**
	 * 增加设备
	 * 
	 * @param devicetype
	 * @param nns_server_id
	 * @param devicemac
	 * @param nickname
	 * @param corporation
	 * @param model
	 * @param gps
	 * @param bssid
	 */
	public void addFamilyDevice(int devicetype,int nns_server_id, String devicemac,
			String nickname, int corporation, String model, String gps,
			String bssid) {
		// devicetype fills both nns_type and nns_product_id, and nns_name is always empty. The
		// corporation is sent as a string, so 3 becomes "3". nns_time is the current time,
		// formatted when the call is made.
		MsgAddFamilyDevice m = new MsgAddFamilyDevice();
		m.setNns_method(Protocol.add_family_device);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine
				.getInstance().getSetting().getAuthorCode());

		m.setNns_mac(devicemac);
		m.setNns_type(devicetype);
		m.setNns_nickname(nickname);
		m.setNns_name("");
		m.setNns_corporation("" + corporation);
		m.setNns_model(model);
		m.setNns_time(FormatUtils.formatCNDate(new Date()));
		m.setNns_product_id(devicetype);
		m.setNns_bssid(bssid);
		m.setNns_gps(gps);
		m.setNns_server_id(nns_server_id);
		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.add_family_device, json);

	}

	/**
	 * 重命名设备
	 * 
	 * @param device_id
	 * @param newnickname
	 */
	public void renameDevice(String device_id, String newnickname) {
		MsgRenameDevice m = new MsgRenameDevice();
		m.setNns_method(Protocol.rename_device);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting().getAuthorCode());
		m.setNns_device_id(device_id);
		m.setNns_nickname(newnickname);

		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.rename_device, json);
	}

	/**
	 * 删除设备
	 * 
	 * @param device_id
	 * @param actiontype
	 */
	public void deleteDevice(String device_id, int actiontype) {
		// actiontype goes out as nns_type. It is the only field besides the ids that controls the
		// deletion.
		MsgDeleteDevice m = new MsgDeleteDevice();
		m.setNns_method(Protocol.delete_device);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance()
				.getSetting().getAuthorCode());
		m.setNns_device_id(device_id);
		m.setNns_type(actiontype);

		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.delete_device, json);
	}

	/**
	 * 获取插件列表
	 */
	public void getPluginList() {
		// Builds the JSON by hand and sends it to the main server through send, not to the device
		// server. If a put throws JSONException, nothing is queued.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method",
					Protocol.get_plugin_list);
			json.put("nns_user_id",
					AppEngine.getInstance().getSetting()
							.getUserId());
			json.put("nns_author_code", AppEngine.getInstance()
					.getSetting().getAuthorCode());
			json.put("nns_app_id", AppEngine.APPID);
			json.put("nns_platform", 1);
			json.put("nns_version",
					getVersion());
			send(Protocol.get_plugin_list, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息给设备服务器
	 * 
	 * @param action
	 * @param json
	 */
	private void send2device(int action, String json) {
		// For example, action 105 with the JSON {"a":1} gives the URL
		// base?method=105&data=%7B%22a%22%3A1%7D. Encoding keeps quotes and braces from breaking
		// the query string.
		String url = RestClient.getDeviceServerUrl() + "?method=" + action + "&data="
				+ URLEncoder.encode(json);
		RestMessage msg = new RestMessage(action, url);
		RestClient.addTask(RestClient.GET, msg);
	}

	/**
	 * 发送消息给服务器
	 * 
	 * @param action
	 * @param json
	 */
	private void send(int action, String json) {
		// Same URL shape as send2device. Only the base URL differs.
		String url = RestClient.getServerUrl() + "?method=" + action + "&data="
				+ URLEncoder.encode(json);
		RestMessage msg = new RestMessage(action, url);
		RestClient.addTask(RestClient.GET, msg);
	}
	
	/**
	 * Wraps one record in a JSON array and always sends nns_error_code 1. The time string is
	 * passed through unchanged. The URL carries only the method, and the array travels as extra1
	 * in a DEVICEPOST.
	 */
	public void uploadDeviceHandle(String deviceId, int ctrlCode, String ctrlDescription, String time){
		String url = RestClient.getServerPostUrl() + "?method=" + Protocol.device_update_handle_records;
		try {
			JSONArray jsonArray = new JSONArray(); 
			JSONObject json = new JSONObject();
			json.put("nns_device_id", deviceId);
			json.put("nns_ctrl_code", ctrlCode);
			json.put("nns_ctrl_description", ctrlDescription);
			json.put("nns_error_code", 1);
			json.put("nns_time", time);
			jsonArray.put(json);
			
			RestMessage msg = new RestMessage(Protocol.device_update_handle_records, url);
			msg.setExtra1(jsonArray.toString());
			RestClient.addTask(RestClient.DEVICEPOST, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
