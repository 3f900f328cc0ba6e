/*
 * Performs one GET for a RestMessage's URL and routes the outcome into the protocol parser under
 * the message's action, with 10-second connect and 15-second read timeouts. A 200 reply's body
 * goes to the parser as bytes. A connect timeout, any other execute exception, or a failure while
 * reading or parsing the body is turned by sendErrorMsg into a synthetic JSON reply with status
 * PROTOCOL_NET_FAIL, so callers see network trouble through the same parser path. Non-200 statuses
 * only reach ErrorHandler.
 */
package com.pd.jlm.communication;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.protocol.Protocol;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTask implements Runnable {
	private static final int SO_TIMEOUT = 15000;
	private static final int REQUEST_TIMEOUT = 10000;
	private RestMessage mMsg;
	
	public GetTask(RestMessage msg) {
		mMsg = msg;
	}

	@Override
	public void run() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = newHttpGet(mMsg.getUrl());
		HttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ConnectTimeoutException e) {
			// The ConnectTimeoutException catch must stay above the Exception catch: a subclass
			// catch placed after its superclass does not compile.
			sendErrorMsg(AppEngine.getInstance().getContext().getResources().getString(R.string.http_timeout));
		} catch (Exception e) {
			sendErrorMsg(AppEngine.getInstance().getContext().getResources().getString(R.string.http_net_error));
			e.printStackTrace();
		}

		if (httpResponse != null) {
			
			final int responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == HttpStatus.SC_OK) {
				Utils.debug("HttpStatus.SC_OK, Action = " + mMsg.getAction());
				// Only positive actions are parsed; zero or negative ones are logged as a bad
				// request, with the action passed where a status code usually goes.
				if (mMsg.getAction() > 0) {
					try {
						byte[] respBytes = EntityUtils.toByteArray(httpResponse.getEntity());
						AppEngine.getInstance().getProtocolParserUtil().parser(mMsg.getAction(), respBytes);
						
					} catch (Exception e) {
						// An exception thrown by the parser itself also lands here, so the parser
						// can be called again for the same action, this time with the failure
						// object.
						sendErrorMsg(AppEngine.getInstance().getContext().getResources().getString(R.string.http_net_error));
						e.printStackTrace();
					}
				} else {
					ErrorHandler.getInstance().error(mMsg.getAction(), 
							AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_request));
				}
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				ErrorHandler.getInstance().error(responseCode, 
						AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_miss));
				
			} else if (responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				ErrorHandler.getInstance().error(responseCode, 
						AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_server_fail));
				
			} else {
				// Any status other than 200, 404 or 500 is logged with the generic unknown-error
				// text; the parser gets no callback for any non-200 status.
				ErrorHandler.getInstance().error(responseCode, 
						AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_unknow));
				
			}
			
		}
	}
	
	private HttpGet newHttpGet(String url) {
		return new HttpGet(url);
	}
	
	/**
	 * Builds an object with status PROTOCOL_NET_FAIL, the given msg and an empty phone_model, and
	 * hands it to the JSONObject overload of parser, so the failure arrives like a decoded server
	 * reply; for a timeout, msg is the text of R.string.http_timeout.
	 */
	private void sendErrorMsg(String message) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("status", Protocol.PROTOCOL_NET_FAIL);
			obj.put("msg", message);
			obj.put("phone_model", "");
			AppEngine.getInstance().getProtocolParserUtil().parser(mMsg.getAction(), obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
