/*
 * Requests the plugin list. It reads the stored user id and author code into a map, serializes the
 * map to JSON with Gson, URL-encodes it into the data parameter of the device server URL, and
 * queues a GET tagged with get_plugin_list.
 */
package com.pd.protocol;

import com.google.gson.Gson;
import com.pd.communication.RestClient;
import com.pd.communication.RestMessage;
import com.pd.engine.AppEngine;
import com.pd.util.PackageUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestUtils {

	/**
	 * 获取插件列表
	 */
	public static void getPluginList() {

		Map<String, Object> params = new HashMap<String, Object>();
		
		String uid = AppEngine.getInstance().getSetting().getUserId();
		String ac = AppEngine.getInstance().getSetting().getAuthorCode();

		params.put("nns_method", Protocol.get_plugin_list);
		params.put("nns_user_id", uid);
		params.put("nns_app_id", AppEngine.APPID);
		params.put("nns_platform", 1);
		params.put("nns_version", PackageUtils.getVersionCode(AppEngine.getInstance().getContext()));
		params.put("nns_author_code", ac);

		Gson gson = new Gson();
		String data = gson.toJson(params);
		// Unlike ProtocolSendUtil, this URL has no method parameter. The method travels only
		// inside the JSON as nns_method.
		String url = RestClient.getDeviceServerUrl() + "?data="
				+ URLEncoder.encode(data);
		
		RestMessage msg = new RestMessage(Protocol.get_plugin_list, url);
		RestClient.addTask(RestClient.GET, msg);
	}
}
