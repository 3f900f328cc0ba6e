/*
 * Runs one GET request as a Runnable, with a 10-second connect timeout and a 15-second read
 * timeout, then routes the result by status. A 200 reply for a positive action goes as raw bytes
 * to the engine's protocol parser under that action. A network failure or unreadable body becomes
 * a JSON failure object from sendErrorMsg, sent through the same parser, so success and failure
 * reach listeners by one path. Non-200 statuses and non-positive actions only reach ErrorHandler.
 */
package com.pd.communication;

import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.protocol.Protocol;
import com.pd.jlm.common.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送GET请求
 */
public class GetTask implements Runnable {
	/** 读取数据超时15s **/
	private static final int SO_TIMEOUT = 15000;
	/** 连接服务器超时10s **/
	private static final int REQUEST_TIMEOUT = 10000;
	private RestMessage mMsg;

	public GetTask(RestMessage msg) {
		mMsg = msg;
	}

	@Override
	public void run() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = newHttpGet(mMsg.getUrl());
		HttpResponse httpResponse = null;
		try {
			// On a timeout or any other exception the failure JSON is sent and httpResponse stays
			// null. The status branch is then skipped, so only one result is delivered.
			httpResponse = httpClient.execute(httpGet);

		} catch (ConnectTimeoutException e) {
			sendErrorMsg(AppEngine.getInstance().getContext().getResources()
					.getString(R.string.http_timeout));
		} catch (Exception e) {
			sendErrorMsg(AppEngine.getInstance().getContext().getResources()
					.getString(R.string.http_net_error));
			e.printStackTrace();
		}
		if (null != httpResponse) {
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				Utils.debug("HttpStatus.SC_OK, Action = " + mMsg.getAction());
				// A 200 with action 0 or below is reported to ErrorHandler with the action as the
				// code, and the parser is not called.
				if (mMsg.getAction() > 0) {
					try {
						byte[] response = EntityUtils.toByteArray(httpResponse
								.getEntity());

						AppEngine
								.getInstance()
								.getProtocolParserUtil()
								.parser(mMsg.getAction(), response);
					} catch (Exception e) {
						// Covers both a failed body read and an exception thrown by the parser. In
						// the second case the parser may hear twice for the same action: first the
						// bytes, then the failure JSON.
						sendErrorMsg(AppEngine.getInstance().getContext().getResources()
								.getString(R.string.http_net_error));
						e.printStackTrace();
					}
				} else {
					ErrorHandler
							.getInstance()
							.error(mMsg.getAction(),
									AppEngine
											.getInstance()
											.getContext()
											.getResources()
											.getString(
													R.string.http_error_request));
				}
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				// For 404, 500 and any other status the HTTP status is the reported code, and no
				// failure JSON goes to the parser.
				ErrorHandler
						.getInstance()
						.error(responseCode,
								AppEngine
										.getInstance()
										.getContext()
										.getResources()
										.getString(
												R.string.http_error_miss));
			} else if (responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				ErrorHandler
						.getInstance()
						.error(responseCode,
								AppEngine
										.getInstance()
										.getContext()
										.getResources()
										.getString(
												R.string.http_error_server_fail));
			} else {
				ErrorHandler
						.getInstance()
						.error(responseCode,
								AppEngine
										.getInstance()
										.getContext()
										.getResources()
										.getString(
												R.string.http_error_unknow));
			}
		}
	}

	private HttpGet newHttpGet(String url) {
		return new HttpGet(url);
	}

	/**
	 * Builds an object with status Protocol.PROTOCOL_NET_FAIL, the given message and an empty
	 * phone_model. It passes this to the parser's JSON overload under the current action. A
	 * JSONException while building is only printed, so nothing is delivered.
	 */
	private void sendErrorMsg(String msg) {
		try {
			JSONObject jsonTimeout = new JSONObject();
			jsonTimeout.put("status", Protocol.PROTOCOL_NET_FAIL);
			jsonTimeout.put("msg", msg);
			jsonTimeout.put("phone_model", "");
			AppEngine.getInstance().getProtocolParserUtil()
					.parser(mMsg.getAction(), jsonTimeout);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
