/*
 * Fetches a URL with an HTTP GET on a worker thread and reports the outcome on the event bus,
 * choosing what to post from the message's action code. ProtocolManager.startThreadTask hands each
 * instance to the thread pool, so callers never block and learn the result only by subscribing to
 * the bus. When the response code is 200, the whole body is read into one string and then parsed
 * through GsonUtils. Any exception is printed and nothing is posted. The finally block closes the
 * readers and disconnects whether or not the request worked.
 */
package com.pd.plugin.jlm.network;

import com.pd.communication.RestMessage;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.entity.OperateResult;
import com.pd.plugin.jlm.util.CowCons;
import com.pd.util.BusProvider;
import com.pd.util.GsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetHandleTask implements Runnable {

	/**
	 * Used only as the connect timeout, in milliseconds (10 000).
	 */
	int REQUEST_TIMEOUT = 10 * 1000;//10秒超时

	/**
	 * Supplies both the URL to fetch and the action code that picks the result handling.
	 */
	RestMessage msg;

	public GetHandleTask(RestMessage msg) {
		super();
		this.msg = msg;
	}

	@Override
	public void run() {

        URL url = null;
        HttpURLConnection conn = null;
        String resultData = "";
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bf = null;
		try {
			url = new URL(msg.getUrl());
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(REQUEST_TIMEOUT);

			is = conn.getInputStream();

			isr = new InputStreamReader(is);
			bf = new BufferedReader(isr);

			String line = "";
			// Lines are joined without their line breaks, so the parsed JSON sees a single line;
			// any status other than 200 posts nothing.
			if (conn.getResponseCode() == 200) {
				while ((line = bf.readLine()) != null) {
					resultData += line;
				}
				OperateResult result = new OperateResult();
				// Action 98 posts the parsed device list. Actions 105, 107 and 110 each post an
				// OperateResult whose success mirrors judgeProtocolOk; other codes post no result.
				switch (msg.getAction()) {
				case CowCons.get_family_devices:
					// The device list is posted only when hasStatus accepts the body; otherwise
					// this action posts nothing at all.
					if (GsonUtils.getInstance().hasStatus(resultData))
						BusProvider.getInstance().post(GsonUtils.getInstance().json2List(resultData, DeviceScanResult.class));
					break;
				case CowCons.rename_device_name:
					result.operate = CowCons.rename_device_name;
					if (GsonUtils.getInstance().judgeProtocolOk(resultData)) {
						result.success = true;
					} else {
						result.success = false;
					}
					BusProvider.getInstance().post(result);
					break;
				case CowCons.device_delete:
					result.operate = CowCons.device_delete;
					if (GsonUtils.getInstance().judgeProtocolOk(resultData)) {
						result.success = true;
					} else {
						result.success = false;
					}
					BusProvider.getInstance().post(result);
					break;
				case CowCons.add_family_device:
					result.operate = CowCons.add_family_device;
					if (GsonUtils.getInstance().judgeProtocolOk(resultData)) {
						result.success = true;
					} else {
						result.success = false;
					}
					BusProvider.getInstance().post(result);
					break;
				default:
					break;
				}
				
			}

		} catch (Exception e) {
			// A bad URL, a connect timeout or a parse failure ends up here; it is only printed, so
			// subscribers receive no event.
			e.printStackTrace();
		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Kept outside the stream-closing try, so the connection is released even if a close
			// throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
