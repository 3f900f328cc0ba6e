/*
 * Runs one device-data upload on the thread that calls run. run builds a client with 10-second
 * connect and read timeouts, asks newHttpPost for a multipart request built from the RestMessage
 * and the stored user id and author code, and executes it. A 200 reply goes to the app's protocol
 * parser as raw bytes, under the message's action. Other statuses, and a 200 for an action not
 * above zero, go to ErrorHandler with a string resource. Network failures are only logged, so the
 * parser gets no callback for them.
 */
package com.pd.jlm.communication;

import com.pd.jlm.R;
import com.pd.util.D5Logger;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.protocol.Protocol;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DevicePostTask implements Runnable {
	/**
	 * Both timeouts are in milliseconds, so each wait is capped at 10 seconds.
	 */
	private static final int SO_TIMEOUT = 10000;
	private static final int REQUEST_TIMEOUT = 10000;
	private RestMessage mMsg;
	
	D5Logger log = new D5Logger(this.getClass());
	
	public DevicePostTask(RestMessage msg) {
		mMsg = msg;
	}

	@Override
	public void run() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		// newHttpPost returns null for every action other than device_update_handle_records.
		HttpPost httpPost = newHttpPost();
		// Stays null when execute throws, and a null response skips all reply handling below.
		HttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ConnectTimeoutException e) {
			Utils.debug("## Http request timeout");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (httpResponse != null) {
			
			final int responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == HttpStatus.SC_OK) {
				Utils.debug("HttpStatus.SC_OK, Action = " + mMsg.getAction());
				// Action codes at or below zero have no parser route, so a 200 reply for them is
				// reported as a bad request, with the action passed where a status code usually
				// goes.
				if (mMsg.getAction() > 0) {
					try {
						byte[] respBytes = EntityUtils.toByteArray(httpResponse.getEntity());
						AppEngine.getInstance().getProtocolParserUtil().parser(mMsg.getAction(), respBytes);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ErrorHandler.getInstance().error(mMsg.getAction(), 
							AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_request));
				}
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				// Statuses other than 200 reach only ErrorHandler, which logs them; the parser is
				// not called.
				ErrorHandler.getInstance().error(responseCode, 
						AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_miss));
				
			} else if (responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				ErrorHandler.getInstance().error(responseCode, 
						AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_server_fail));
				
			} else {
				ErrorHandler.getInstance().error(responseCode, 
						AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_unknow));
				
			}
			
		}
	}
	
	private HttpPost newHttpPost() {
		
		try {
			HttpPost httpPost = new HttpPost(mMsg.getUrl());
			
			if (mMsg.getAction() == Protocol.device_update_handle_records) {
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody(String.valueOf(Protocol.device_update_handle_records)));  
		        // extra1 carries the device data and is encoded as UTF-8 so non-ASCII text
		        // survives; the other parts use StringBody's default charset.
		        ContentBody cd = new StringBody(mMsg.getExtra1(), Charset.forName("UTF-8"));
		        mpEntity.addPart("nns_device_data", cd);
		        // User id and author code are read from the engine's settings when the request is
		        // built, so they reflect what is stored at the time run executes.
		        mpEntity.addPart("nns_user_id", 
		        		new StringBody(AppEngine.getInstance().getSetting().getUserId()));
		        mpEntity.addPart("nns_author_code", 
		        		new StringBody(AppEngine.getInstance().getSetting().getAuthorCode()));
		        httpPost.setEntity(mpEntity);
				return httpPost;
			}
			
		} catch (UnsupportedEncodingException e) {
			// A StringBody constructor that raises this leaves the method to fall through to the
			// final return null.
			e.printStackTrace();
		}
		
        return null;
	}
	
	private String getFamilyMsgType(int t) {
		String type = "";
		switch (t) {
		case 2000:
			type = "nns_image";
			break ;
		case 2001:
			type = "nns_audio";
			break ;
		case 2002:
			type = "nns_video";
			break ;
		}
		
		return type;
	}
}
