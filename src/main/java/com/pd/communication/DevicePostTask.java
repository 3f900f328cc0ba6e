/*
 * Runs one device-data upload as a Runnable. run builds a client with 10-second connect and read
 * timeouts, gets a multipart request from newHttpPost, executes it and routes the result. A 200
 * reply for a positive action goes as raw bytes to the engine's protocol parser under that action.
 * Other statuses and non-positive actions go to the ErrorHandler singleton with a localized
 * message. Network failures are only logged here, so the parser never receives a failure result
 * from this task.
 */
package com.pd.communication;

import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.protocol.Protocol;
import com.pd.jlm.common.Utils;
import com.pd.util.D5Logger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 发送Post请求
 */
public class DevicePostTask implements Runnable {
	D5Logger log = new D5Logger(this.getClass());
	// 读取数据超时10s
	private static final int SO_TIMEOUT = 10000;
	// 连接服务器超时10s
	private static final int REQUEST_TIMEOUT = 10000;

	/**
	 * Caller's request description; run reads its URL and action, and newHttpPost reads its first
	 * extra string.
	 */
	private RestMessage mMsg;

	public DevicePostTask(RestMessage msg) {
		mMsg = msg;
	}

	@Override
	public void run() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		// A new client is built for every task, so these timeouts apply to this request alone.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = newHttpPost();
		HttpResponse httpResponse = null;
		try {
			// ConnectTimeoutException has to be caught before the general Exception. In both cases
			// httpResponse stays null and the status handling below is skipped entirely.
			httpResponse = httpClient.execute(httpPost);
		} catch (ConnectTimeoutException e) {
			Utils.debug("## Http request timeout");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != httpResponse) {
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				Utils.debug("HttpStatus.SC_OK, Action = " + mMsg.getAction());
				// Only positive actions have a parser target. A 200 with action 0 or below is
				// reported through ErrorHandler with the action value as the error code.
				if (mMsg.getAction() > 0) {
					try {
						// The whole body is read into memory. A read or parse failure is only
						// printed, so no result for this action is delivered.
						byte[] response = EntityUtils.toByteArray(httpResponse
								.getEntity());

						AppEngine
								.getInstance()
								.getProtocolParserUtil()
								.parser(mMsg.getAction(), response);
					} catch (Exception e) {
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
				// For 404, 500 and any other status, the HTTP status itself is passed as the error
				// code, not the action.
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

	/**
	 * Builds a request only for Protocol.device_update_handle_records. It is a multipart body with
	 * a fixed method code, extra1 as UTF-8 device data, and the user id and authorization code
	 * read from the engine settings when the body is built. Any other action, or an encoding
	 * failure, gives null.
	 */
	private HttpPost newHttpPost() {
		try {
			HttpPost httpPost = new HttpPost(mMsg.getUrl());
			if (mMsg.getAction() == Protocol.device_update_handle_records) {
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody("103"));
				mpEntity.addPart("nns_device_data", new StringBody(mMsg
						.getExtra1(), Charset.forName("UTF-8")));

				mpEntity.addPart("nns_user_id", new StringBody(AppEngine
						.getInstance().getSetting().getUserId()));

				mpEntity.addPart("nns_author_code", new StringBody(AppEngine
						.getInstance().getSetting().getAuthorCode()));
				httpPost.setEntity(mpEntity);
				return httpPost;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps a message kind to a multipart field name: 2000 gives nns_image, 2001 nns_audio and 2002
	 * nns_video; any other value gives an empty string.
	 */
	private String getFamilyMsgType(int t) {
		String type = "";
		switch (t) {
		case 2000:
			type = "nns_image";
			break;
		case 2001:
			type = "nns_audio";
			break;
		case 2002:
			type = "nns_video";
			break;
		}
		return type;
	}
}
