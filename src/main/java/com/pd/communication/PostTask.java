/*
 * Runs one POST as a Runnable. newHttpPost picks a body layout by the message's action: multipart
 * uploads of files and text fields, or URL-encoded forms copied from a JSONObject. run sends it
 * with a 10-second connect and 20-second read timeout. A 200 reply for a positive action goes as
 * raw bytes to the engine's protocol parser. Network and read failures become a JSON failure
 * object sent to the same parser, while other statuses and non-positive actions only reach
 * ErrorHandler.
 */
package com.pd.communication;

import android.os.Environment;
import android.util.Base64;

import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.protocol.Protocol;
import com.pd.jlm.common.Utils;
import com.pd.util.D5Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送Post请求
 */
public class PostTask implements Runnable {
	D5Logger log = new D5Logger(this.getClass());
	// 读取数据超时20s
	private static final int SO_TIMEOUT = 20000;
	// 连接服务器超时10s
	private static final int REQUEST_TIMEOUT = 10000;

	/**
	 * Caller's request. Its action selects the body layout, and filePath, extra1 to extra4 and
	 * object carry the values each layout needs.
	 */
	private RestMessage mMsg;

	public PostTask(RestMessage msg) {
		mMsg = msg;
	}

	/**
	 * Failure results have the same shape as in GetTask: status Protocol.PROTOCOL_NET_FAIL, the
	 * localized message and an empty phone_model, parsed under the current action. If a
	 * JSONException occurs here, nothing is delivered.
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

	@Override
	public void run() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = newHttpPost();
		HttpResponse httpResponse = null;
		try {
			// Any failure leaves httpResponse null, so exactly one failure JSON is sent and the
			// status branch is skipped. A non-timeout failure is reported with the generic unknown
			// message and prints no stack trace.
			httpResponse = httpClient.execute(httpPost);
		} catch (ConnectTimeoutException e) {
			sendErrorMsg(AppEngine.getInstance().getContext().getResources()
					.getString(R.string.http_timeout));
		} catch (Exception e) {
			sendErrorMsg(AppEngine.getInstance().getContext().getResources()
					.getString(R.string.unknown));
		}
		if (null != httpResponse) {
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				Utils.debug("HttpStatus.SC_OK, Action = " + mMsg.getAction());
				// Non-positive actions have no parser target, so even a 200 is reported to
				// ErrorHandler with the action as the code.
				if (mMsg.getAction() > 0) {
					try {
						byte[] response = EntityUtils.toByteArray(httpResponse
								.getEntity());

						AppEngine
								.getInstance()
								.getProtocolParserUtil()
								.parser(mMsg.getAction(), response);
					} catch (Exception e) {
						// Reached when reading the body or parsing it throws. If the parser threw
						// after acting on the bytes, it also receives the failure JSON for the
						// same action.
						sendErrorMsg(AppEngine.getInstance().getContext().getResources()
								.getString(R.string.unknown));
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
				// For these statuses the HTTP status, not the action, is the reported code, and
				// the parser hears nothing.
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
	 * Actions are checked in sequence, and the first matching branch returns its request. A branch
	 * whose body building throws does not return; control falls through to the checks after it.
	 * User id and authorization code come from the settings in the multipart branches but from the
	 * JSON payload in the two form branches.
	 */
	private HttpPost newHttpPost() {
		try {
			HttpPost httpPost = new HttpPost(mMsg.getUrl());

			// 上传头像信息
			if (mMsg.getAction() == Protocol.modify_head) {
				// Avatar upload: a fixed method code, the file at filePath as nns_user_head, and
				// extra1 as the version, plus user id and authorization code from settings. These
				// text parts are built without an explicit charset.
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody("20"));

				File file = new File(mMsg.getFilePath());
				ContentBody cbFile = new FileBody(file);

				mpEntity.addPart("nns_user_head", cbFile);
				mpEntity.addPart("nns_version", new StringBody(mMsg.getExtra1()));

				mpEntity.addPart("nns_user_id", new StringBody(AppEngine
						.getInstance().getSetting().getUserId()));

				mpEntity.addPart("nns_author_code", new StringBody(AppEngine
						.getInstance().getSetting().getAuthorCode()));
				httpPost.setEntity(mpEntity);
				return httpPost;
			}

			// 上传带图片的消息
			if (mMsg.getAction() == Protocol.add_family_images) {
				// Image-message upload. The numeric extra3 and extra4 are sent as text, so extra3
				// = 2 and extra4 = 5 send "2" for nns_num and "5" for nns_total_num. Title and
				// message id are UTF-8, and nns_address is always empty.
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody("22"));

				File file = new File(mMsg.getFilePath());
				ContentBody cbFile = new FileBody(file);
				mpEntity.addPart("nns_image", cbFile);

				mpEntity.addPart("nns_user_id", new StringBody(AppEngine
						.getInstance().getSetting().getUserId()));
				mpEntity.addPart("nns_title", new StringBody(mMsg.getExtra1(),
						Charset.forName("UTF-8")));
				mpEntity.addPart("nns_message_id", new StringBody(mMsg
						.getExtra2(), Charset.forName("UTF-8")));
				mpEntity.addPart("nns_num", new StringBody(mMsg.getExtra3()
						+ "", Charset.forName("UTF-8")));
				mpEntity.addPart("nns_total_num", new StringBody(mMsg.getExtra4()
						+ "", Charset.forName("UTF-8")));
				mpEntity.addPart("nns_address", new StringBody(""));

				mpEntity.addPart("nns_author_code", new StringBody(AppEngine
						.getInstance().getSetting().getAuthorCode()));
				httpPost.setEntity(mpEntity);
				return httpPost;
			}

			// 上传家人信息
			if (mMsg.getAction() == Protocol.add_family_message) {
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody("25"));

				// A positive extra3 chooses the media field through getFamilyMsgType and attaches
				// the file at filePath under it; 0 or below sends a text-only message. For
				// example, extra3 = 2001 attaches the file as nns_audio.
				if (mMsg.getExtra3() > 0) {
					String type = getFamilyMsgType(mMsg.getExtra3());
					File file = new File(mMsg.getFilePath());

					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart(type, cbFile);
				}

				mpEntity.addPart("nns_user_id", new StringBody(AppEngine
						.getInstance().getSetting().getUserId()));

				mpEntity.addPart("nns_author_code", new StringBody(AppEngine
						.getInstance().getSetting().getAuthorCode()));

				mpEntity.addPart("nns_content", new StringBody(
						mMsg.getExtra1(), Charset.forName("UTF-8")));

				mpEntity.addPart("nns_address", new StringBody(mMsg.getExtra2(),
						Charset.forName("UTF-8")));

				// extra4 is sent as its decimal text, so 1024 becomes "1024".
				mpEntity.addPart("nns_size", new StringBody(mMsg.getExtra4()
						+ "", Charset.forName("UTF-8")));

				httpPost.setEntity(mpEntity);
				return httpPost;
			}

			// 以表单形式上传JSON中的数据
			if (mMsg.getAction() == Protocol.upload_track) {
				// Sends a URL-encoded UTF-8 form whose four fields are copied from the JSONObject
				// in object. A missing key, or an object that is not a JSONObject, throws; the
				// error is logged and the branch falls through.
				try {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					JSONObject json = (JSONObject) mMsg.getObject();
					list.add(new BasicNameValuePair("nns_method", String
							.valueOf(json.getInt("nns_method"))));
					list.add(new BasicNameValuePair("nns_user_id", json
							.getString("nns_user_id")));
					list.add(new BasicNameValuePair("nns_author_code", json
							.getString("nns_author_code")));
					list.add(new BasicNameValuePair("nns_data", json
							.getString("nns_data")));
					HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
					httpPost.setEntity(entity);
					return httpPost;
				} catch (Exception e) {
					log.error("upload track(JSONException)", e);
				}
			}
			// 上传轨迹信息
			if (mMsg.getAction() == Protocol.upload_trace) {
				// Same form layout as the track upload plus nns_time, with every value, including
				// user id and authorization code, taken from the payload.
				try {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					JSONObject json = (JSONObject) mMsg.getObject();
					list.add(new BasicNameValuePair("nns_method", String
							.valueOf(json.getInt("nns_method"))));
					list.add(new BasicNameValuePair("nns_user_id", json
							.getString("nns_user_id")));
					list.add(new BasicNameValuePair("nns_time", json
							.getString("nns_time")));
					list.add(new BasicNameValuePair("nns_author_code", json
							.getString("nns_author_code")));
					list.add(new BasicNameValuePair("nns_data", json
							.getString("nns_data")));
					HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
					httpPost.setEntity(entity);
					return httpPost;
				} catch (Exception e) {
					log.error("upload trace(JSONException)", e);
				}
			}

			// 提交SOS求救信息
			if (mMsg.getAction() == Protocol.upload_sos) {
				// The SOS body mixes sources. The method is the action number itself as text, user
				// id and authorization code come from settings, and the remaining fields come from
				// the JSON payload. Only the address is encoded as UTF-8.
				try {
					// Typed as AbstractContentBody so the same variable can hold either the file
					// or an empty text part.
					AbstractContentBody cbFile = null;
					if (mMsg.getFilePath() != null) {
						File file = new File(mMsg.getFilePath());
						cbFile = new FileBody(file);
					}
					JSONObject json = (JSONObject) mMsg.getObject();
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("nns_method", new StringBody(
							mMsg.getAction() + ""));
					mpEntity.addPart("nns_user_id", new StringBody(AppEngine
							.getInstance().getSetting().getUserId()));
					mpEntity.addPart("nns_author_code", new StringBody(AppEngine
							.getInstance().getSetting().getAuthorCode()));
					mpEntity.addPart("nns_version", new StringBody(json
							.getString("nns_version")));
					mpEntity.addPart("nns_emergency_phone", new StringBody(json
							.getString("nns_emergency_phone")));
					mpEntity.addPart("nns_type", new StringBody(json
							.getString("nns_type")));

					mpEntity.addPart("nns_address", new StringBody(json
							.getString("nns_address"),
							Charset.forName("UTF-8")));
					mpEntity.addPart("nns_gps", new StringBody(json
							.getString("nns_gps")));
					// This keeps nns_video in every SOS request, as an empty text part when
					// filePath was null.
					if (cbFile == null) {
						cbFile = new StringBody("");
					}
					mpEntity.addPart("nns_video", cbFile);

					mpEntity.addPart("nns_remote_call_user", new StringBody(
							json.getString("nns_remote_call_user")));

					mpEntity.addPart("nns_time", new StringBody(json
							.getString("nns_time")));
					httpPost.setEntity(mpEntity);
					return httpPost;
				} catch (Exception e) {
					log.error("upload trace(JSONException)", e);
				}
			}

			// 测试用的上传
			if (mMsg.getAction() == 500) {
				// Action 500 reads test1.jpg from external storage, Base64-encodes its bytes and
				// posts them as text. It also sends the file name and, as filesize, the byte count
				// that available() reported.
				try {
					String filename = "test1.jpg";
					File file = new File(Environment
							.getExternalStorageDirectory().getPath(), filename);
					FileBody fb = new FileBody(file);
					FileInputStream fis = new FileInputStream(file);
					int fileLength =fis.available();
					byte[] bytes = new byte[fileLength];
					fis.read(bytes, 0, fileLength);
					
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("filesize", new StringBody(fileLength+""));
					mpEntity.addPart("filename", new StringBody(filename));
					String image_str = Base64.encodeToString(bytes,Base64.DEFAULT); 
					System.out.println(image_str);
					mpEntity.addPart("file", new StringBody(image_str));
					httpPost.setEntity(mpEntity);
					return httpPost;
				} catch (Exception e) {
					System.out.println("upload test");
				}
			}
			
			if (mMsg.getAction() == 501) {
				try {
					// Action 501 posts a fixed username and password as multipart text parts.
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("username", new StringBody("admin"));
					mpEntity.addPart("password", new StringBody("PASSWORD_PLACEHOLDER"));
					httpPost.setEntity(mpEntity);
					return httpPost;
				} catch (Exception e) {
					System.out.println("login test");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached for actions with no branch, for a branch that threw, or when an encoding is
		// unsupported.
		return null;
	}

	/**
	 * Same mapping as in DevicePostTask: 2000, 2001 and 2002 give the image, audio and video field
	 * names, and anything else gives an empty string.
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
