/*
 * Holds server addresses, product and app identifiers and request-type codes, and queues requests.
 * addTask wraps a RestMessage in GetTask, PostTask or DevicePostTask for GET, POST or DEVICEPOST
 * and passes it to ThreadPoolUtil's excute. Any other method value is ignored without error.
 */
package com.pd.communication;

import com.pd.jlm.communication.ThreadPoolUtil;

/**
 * 网络操作,提供networking背后的实际操作类
 * 用来管理GET和POST操作
 */
public class RestClient {
	public static final String HTTP_PRO = "http://api.service.example:8002";

	/**
	 * Mutable static addresses that start unset; the ports and server id hold -1 until assigned.
	 */
	public static String SERVER_IP ;
	public static String AO_TCP_SERVER_IP ;
	public static int AO_TCP_SERVER_PORT = -1;
	public static String DJN_TCP_SERVER_IP ;
	public static int DJN_TCP_SERVER_PORT = -1;
	public static int DJN_TCP_SERVER_ID = -1;
	
	public static final int PD_PRODUCT_ID = 1;
	public static final int AO_PRODUCT_ID = 1;
	public static final int DJN_PRODUCT_ID = 4;
	public static final int PD_APP_ID = 1;
	public static final int DJN_APP_ID = 12;
	
	public static final String ADD_SEPARATE = "_separate_";
	
	public static final String DJN_PRODUCT_PLUGIN_ENTRANCE = "com.pd.plugin.jlm";
	public static final String AO_PRODUCT_PLUGIN_ENTRANCE = "com.pd.outletplugin";
	
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int DEVICEPOST = 3;
	
	/**
	 * get add family's code
	 */
	public static final int ADD_FAMILY = 1;
	/**
	 * get add pc's code
	 */
	public static final int ADD_PC = 2;
	
	/**
	 * The device, GET and POST URLs all resolve to the same /interface path on HTTP_PRO; only the
	 * file-post URL uses another path.
	 */
	public static String getDeviceServerUrl() {
	    return HTTP_PRO + "/interface";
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
	 * Results come back through the protocol parser or ErrorHandler, never to this caller, and an
	 * unknown method code queues nothing.
	 */
	public static void addTask(int method, RestMessage restMsg) {
		switch (method) {
		case GET:
			GetTask gt = new GetTask(restMsg);
			ThreadPoolUtil.getInstance().excute(gt);
			break;
		case POST:
			PostTask pt = new PostTask(restMsg);
			ThreadPoolUtil.getInstance().excute(pt);
			break;
		case DEVICEPOST:
			DevicePostTask dpt = new DevicePostTask(restMsg);
			ThreadPoolUtil.getInstance().excute(dpt);
			break;
		}
    }
}
