/*
 * Decodes a server reply and passes it on. parser(int, byte[]) turns the bytes into text, dropping
 * a UTF-8 byte order mark if one is present. It parses the text as JSON and forwards it only when
 * a "status" key exists. parser(int, JSONObject) then tags three known actions with a "cmd" name
 * and posts the object on the event bus.
 */
package com.pd.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.pd.jlm.common.Utils;
import com.pd.util.BusProvider;
import com.pd.util.D5Logger;

import org.json.JSONObject;

public class ProtocolParserUtil {
	private D5Logger log = new D5Logger(ProtocolParserUtil.class);

	/**
	 * 解析服务器返回数据
	 * 
	 * @param action
	 * @param data
	 */
	public void parser(int action, byte[] data) {
		// Starts as an empty string so the catch block can log whatever text was decoded before
		// the failure.
		String json = "";
		try {
			// Reads the first three bytes without a length check. Data shorter than three bytes,
			// or null data, throws an exception. The catch below handles it, so nothing is posted.
			if ((data[0] == (byte) 0xef) && (data[1] == (byte) 0xbb)
					&& (data[2] == (byte) 0xbf)) {
				// Drops the three BOM bytes. For a 10-byte reply, this decodes bytes 3 to 9 as 7
				// bytes of text.
				json = new String(data, 3, data.length - 3, "UTF-8");// 跳过UTF-8 BOM
			} else {
				json = new String(data, "utf-8");
			}
			// A negative action or empty text is dropped silently, with no log.
			if (!TextUtils.isEmpty(json) && action >= 0) {
				JSONObject jsonObject = new JSONObject(json);
				if (!jsonObject.has("status")) {
					log.error("wrong json data:" + jsonObject.toString());
				} else {
					parser(action, jsonObject);
				}
			}
		} catch (Exception e) {
			Utils.debug("服务器错误：\n" + json);
			e.printStackTrace();
		}

	}

	/**
	 * 解析服务器返回数据
	 * 
	 * @param action
	 *            动作
	 * @param data
	 */
	public void parser(int action, JSONObject data) {
		try {
			String statuString = data.getString("status");// 解析状态
			// A non-OK status is only logged. The reply is still dispatched, so subscribers must
			// check "status" themselves.
			if (!statuString.equals(Protocol.PROTOCOL_OK)) {
				Utils.debug("## error  status = " + data.getString("status"));
			}
			// Actions other than these three are dropped without any log.
			switch (action) {
			case Protocol.add_family_device:
				// put changes the caller's object. The "cmd" value tells subscribers of JSONObject
				// events which request this reply belongs to.
				data.put("cmd", "add_family_device");
				Log.i("isOnline", "ProtocolParserUtil");
				BusProvider.getInstance().post(data);
				break;
			case Protocol.delete_device:
				data.put("cmd", "delete_device");
				BusProvider.getInstance().post(data);
				break;
			case Protocol.rename_device:
				data.put("cmd", "rename_device");
				BusProvider.getInstance().post(data);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
