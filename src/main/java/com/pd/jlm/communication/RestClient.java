/*
 * Holds the shared endpoint constants and server addresses for the REST layer, and sends a
 * RestMessage to a worker task chosen by a call-type code. addTask wraps the message in GetTask,
 * PostTask or DevicePostTask and hands it to the ThreadPoolUtil instance, so the request runs off
 * the caller's thread. The mutable static TCP address fields start unset (null or -1) and are
 * shared by any code that assigns them.
 */
package com.pd.jlm.communication;

public class RestClient {

	//文件上传分隔符
	public static final String ADD_SEPARATE = "_separate_";

	public static final String DJN_PRODUCT_PLUGIN_ENTRANCE = "com.pd.plugin.jlm";

	public static final String AO_PRODUCT_PLUGIN_ENTRANCE = "com.pd.outletplugin";
	
	public static final int PD_PRODUCT_ID     = 1;
	public static final int PD_APP_ID         = 1;
	
	public static final int AO_PRODUCT_ID     = 1;
	
	public static final int DJN_PRODUCT_ID    = 4;
	public static final int DJN_APP_ID        = 12;
	
	//调用方式
	public static final int GET      = 1;
	public static final int POST     = 2;
	public static final int DEVICEPOST = 3;
	
	public static final int ADD_FAMILY = 1;
	public static final int ADD_PC = 2;
	
	private static final String HTTP_PRO = "http://api.server.example:8002";
	
	public static String SERVER_IP = null;
	
	public static String AO_TCP_SERVER_IP = null;
	public static int AO_TCP_SERVER_PORT = -1;
	
	public static String DJN_TCP_SERVER_IP = null;
	public static int DJN_TCP_SERVER_PORT = -1;
	public static int DJN_TCP_SERVER_ID = -1;
	
	
	public static String getDeviceServerUrl() {
		 return "http://api.server.example:8002/interface";
	}
	
	public static String getServerUrl() {
		return HTTP_PRO + "/interface";
	}
	
	public static String getServerPostUrl() {
		return HTTP_PRO + "/interface";
	}
	
	public static String getServerPostFileUrl() {
		return HTTP_PRO + "/post_file";
	}
	

	public static String getServerFileUrl() {
		return "";
	}
	
	
	/**
	 * method must be GET, POST or DEVICEPOST; any other value matches no case, so the message is
	 * dropped with no task created and no error raised.
	 */
	public static void addTask(int method, RestMessage msg) {
		switch (method) {
		case GET:
			GetTask gt = new GetTask(msg);
			ThreadPoolUtil.getInstance().excute(gt);
			break;
		case POST:
			PostTask pt = new PostTask(msg);
			ThreadPoolUtil.getInstance().excute(pt);
			break;
		case DEVICEPOST:
			DevicePostTask dpt = new DevicePostTask(msg);
			ThreadPoolUtil.getInstance().excute(dpt);
			break;
		}
	}
	
}
