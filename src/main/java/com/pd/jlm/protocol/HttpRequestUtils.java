/*
 * Builds the plugin-list request from the stored user id, author code and app version code,
 * serializes it to JSON and queues it on RestClient as a GET; nothing is returned, and the reply
 * arrives later through the queued message.
 */
package com.pd.jlm.protocol;

import com.google.gson.Gson;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.communication.RestMessage;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.util.PackageUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestUtils {
	
	/**
	 * http get plugin list
	 */
	public static void getPluginList() {
		Map<String, Object> mrequestmap = new HashMap<String, Object>();
		String uid = AppEngine.getInstance().getSetting().getUserId();
		String ac = AppEngine.getInstance().getSetting().getAuthorCode();
		
		mrequestmap.put("nns_method", Protocol.get_plugin_list);
		mrequestmap.put("nns_user_id", uid);
		mrequestmap.put("nns_app_id", 11);
		mrequestmap.put("nns_platform", 1);
		mrequestmap.put("nns_version", PackageUtils.getVersionCode(AppEngine.getInstance().getContext()));
		mrequestmap.put("nns_author_code", ac);

		Gson gson = new Gson();
		String param = gson.toJson(mrequestmap);
		// The whole JSON map travels URL-encoded as the single data query parameter on the device
		// server URL.
		String url = RestClient.getDeviceServerUrl() + "?data="+ URLEncoder.encode(param);
		// The same get_plugin_list code tags the queued message, matching the ProtocolParserUtil
		// case that hands that reply to HomeActivity.
		RestMessage msg = new RestMessage(Protocol.get_plugin_list, url);
		RestClient.addTask(RestClient.GET, msg);
	}
	
}
