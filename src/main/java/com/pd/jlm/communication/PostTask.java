/*
 * Sends one POST whose body depends on the RestMessage's action and routes the result into the
 * protocol parser. run sets 10-second connect and 20-second read timeouts, gets the request from
 * newHttpPost and, on a 200, passes the body bytes to the parser under the action. Execute
 * failures and body or parser exceptions become a PROTOCOL_NET_FAIL JSON object through
 * sendErrorMsg, while other statuses go to ErrorHandler. newHttpPost builds a multipart entity for
 * the file uploads and the SOS report, or a URL-encoded form otherwise. Its fields come from the
 * message's extras, file path or attached JSON object and from the engine's stored user id and
 * author code.
 */
package com.pd.jlm.communication;

import android.os.Environment;
import android.util.Base64;

import com.pd.jlm.R;
import com.pd.util.D5Logger;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.protocol.Protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTask implements Runnable {
	
	/**
	 * Read timeout in milliseconds; 20 seconds, longer than the other tasks' read timeouts.
	 */
	private static final int SO_TIMEOUT = 20000;
	private static final int REQUEST_TIMEOUT = 10000;
	private RestMessage mMsg;
	D5Logger log = new D5Logger(this.getClass());
	
	public PostTask(RestMessage msg) {
		mMsg = msg;
	}
	
	/**
	 * Wraps the message in a JSON object with status PROTOCOL_NET_FAIL and passes it to the
	 * parser's JSONObject overload under this message's action, so callers learn of failures
	 * through the same route as replies.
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

	@Override
	public void run() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = newHttpPost();
		HttpResponse httpResponse = null;

		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ConnectTimeoutException e) {
			// Timeouts report R.string.http_timeout; any other exception from execute reports
			// R.string.unknown and prints no stack trace.
			sendErrorMsg(AppEngine.getInstance().getContext().getResources().getString(R.string.http_timeout));
		} catch (Exception e) {
			sendErrorMsg(AppEngine.getInstance().getContext().getResources().getString(R.string.unknown));
		}

		if (httpResponse != null) {
			
			final int responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == HttpStatus.SC_OK) {
				Utils.debug("HttpStatus.SC_OK, Action = " + mMsg.getAction());
				// Only positive actions are parsed; zero or negative ones are logged as a bad
				// request, with the action passed in place of a status code.
				if (mMsg.getAction() > 0) {
					try {
						byte[] respBytes = EntityUtils.toByteArray(httpResponse.getEntity());
						AppEngine.getInstance().getProtocolParserUtil().parser(mMsg.getAction(), respBytes);
						
					} catch (Exception e) {
						// A parser exception also comes here, so the parser can be called again
						// for the same action with the failure object.
						sendErrorMsg(AppEngine.getInstance().getContext().getResources().getString(R.string.unknown));
						e.printStackTrace();
					}
				} else {
					ErrorHandler.getInstance().error(mMsg.getAction(), 
							AppEngine.getInstance().getContext().getResources().getString(R.string.http_error_request));
				}
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				// Statuses other than 200 reach only ErrorHandler, which logs them; the parser
				// gets no callback for them.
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
	
	/**
	 * Each branch returns as soon as its entity is set. An exception caught inside a branch is
	 * logged, and control then drops to the final return null, as it does for an action that
	 * matches no branch.
	 */
	private HttpPost newHttpPost() {
		
		try {
			HttpPost httpPost = new HttpPost(mMsg.getUrl());
			
			// modify_head sends a multipart body whose nns_user_head part carries the file at
			// getFilePath, with extra1 sent as nns_version.
			if (mMsg.getAction() == Protocol.modify_head) {
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody(String.valueOf(Protocol.modify_head)));  
		        final File file = new File(mMsg.getFilePath());
		        // FileBody opens the file only when the entity is written during execute, so a
		        // missing file surfaces there as an exception reported as R.string.unknown.
		        ContentBody cbFile = new FileBody(file);
		        mpEntity.addPart("nns_user_head", cbFile);  
		        mpEntity.addPart("nns_version", new StringBody(mMsg.getExtra1()));
		        mpEntity.addPart("nns_user_id", 
		        		new StringBody(AppEngine.getInstance().getSetting().getUserId()));
		        mpEntity.addPart("nns_author_code", 
		        		new StringBody(AppEngine.getInstance().getSetting().getAuthorCode()));
		        httpPost.setEntity(mpEntity);
				return httpPost;
				
			} else if (mMsg.getAction() == Protocol.add_family_images) {
				// add_family_images sends one image per request: extra1 is the title and extra2
				// the message id. The integer extras 3 and 4 are sent as decimal strings, for
				// example extra3 = 2 and extra4 = 5 become nns_num "2" and nns_total_num "5".
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody(String.valueOf(Protocol.add_family_images)));  
		        final File file = new File(mMsg.getFilePath());
		        ContentBody cbFile = new FileBody(file);
		        mpEntity.addPart("nns_image", cbFile);  
		        mpEntity.addPart("nns_user_id", 
		        		new StringBody(AppEngine.getInstance().getSetting().getUserId()));
		        mpEntity.addPart("nns_title", 
		        		new StringBody(mMsg.getExtra1(), Charset.forName("UTF-8")));
		        mpEntity.addPart("nns_message_id", new StringBody(mMsg.getExtra2(), 
		        		Charset.forName("UTF-8")));
		        mpEntity.addPart("nns_num", new StringBody(
		        		String.valueOf(mMsg.getExtra3()), Charset.forName("UTF-8")));
		        mpEntity.addPart("nns_total_num", new StringBody(
		        		String.valueOf(mMsg.getExtra4()), Charset.forName("UTF-8")));
		        mpEntity.addPart("nns_address", new StringBody(""));
		        mpEntity.addPart("nns_author_code", 
		        		new StringBody(AppEngine.getInstance().getSetting().getAuthorCode()));
		        httpPost.setEntity(mpEntity);
				return httpPost;
				
			} else if (mMsg.getAction() == Protocol.add_family_message) {
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("nns_method", new StringBody(String.valueOf(Protocol.add_family_message)));  
		        // extra3 doubles as the media kind. When it is above zero, the file is attached
		        // under the name getFamilyMsgType returns, e.g. 2001 gives nns_audio; at zero or
		        // below, the message is sent without a file part.
		        if (mMsg.getExtra3() > 0) {
		        	String t = getFamilyMsgType(mMsg.getExtra3());
		        	final File file = new File(mMsg.getFilePath());
		        	ContentBody cbFile = new FileBody(file);  
			        mpEntity.addPart(t, cbFile);
		        }
		        mpEntity.addPart("nns_user_id", 
		        		new StringBody(AppEngine.getInstance().getSetting().getUserId()));
		        mpEntity.addPart("nns_author_code", 
		        		new StringBody(AppEngine.getInstance().getSetting().getAuthorCode()));
		        mpEntity.addPart("nns_content", 
		        		new StringBody(mMsg.getExtra1(), Charset.forName("UTF-8")));
		        mpEntity.addPart("nns_address", new StringBody(mMsg.getExtra2(), 
		        		Charset.forName("UTF-8")));
		        // extra4 is sent as nns_size in decimal, alongside extra1 as the content text and
		        // extra2 as the address.
		        mpEntity.addPart("nns_size", new StringBody(
		        		String.valueOf(mMsg.getExtra4()), Charset.forName("UTF-8")));
		        httpPost.setEntity(mpEntity);
				return httpPost;
				
			} else if (mMsg.getAction() == Protocol.upload_track) {
				try {
					List<NameValuePair> valuePairs = new ArrayList<NameValuePair> ();
					// upload_track expects getObject to be a JSONObject holding all four keys; a
					// wrong type or a missing key throws, the catch logs it, and the method
					// returns null.
					JSONObject j = (JSONObject) mMsg.getObject();
					valuePairs.add(new BasicNameValuePair("nns_method", 
							String.valueOf(j.getInt("nns_method"))));                   
					valuePairs.add(new BasicNameValuePair("nns_user_id", 
							j.getString("nns_user_id")));
					valuePairs.add(new BasicNameValuePair("nns_author_code", 
							j.getString("nns_author_code")));
					valuePairs.add(new BasicNameValuePair("nns_data", 
							j.getString("nns_data")));
					
					// Form-encoded as UTF-8, so nns_data travels percent-encoded in the body
					// rather than as a separate part.
					HttpEntity requestEntity = new UrlEncodedFormEntity(valuePairs, "UTF-8"); 
					httpPost.setEntity(requestEntity);
			        return httpPost; 
			        
				} catch (Exception e) {
					log.error("upload track(JSONException)", e);
				}
				
			} else if (mMsg.getAction() == Protocol.upload_trace) {
				try {
					List<NameValuePair> valuePairs = new ArrayList<NameValuePair> ();
					// Same contract as upload_track, plus a required nns_time key.
					JSONObject j = (JSONObject) mMsg.getObject();
					valuePairs.add(new BasicNameValuePair("nns_method", 
							String.valueOf(j.getInt("nns_method"))));                   
					valuePairs.add(new BasicNameValuePair("nns_user_id", 
							j.getString("nns_user_id")));
					valuePairs.add(new BasicNameValuePair("nns_time", 
							j.getString("nns_time")));
					valuePairs.add(new BasicNameValuePair("nns_author_code", 
							j.getString("nns_author_code")));
					valuePairs.add(new BasicNameValuePair("nns_data", 
							j.getString("nns_data")));
					
					HttpEntity requestEntity = new UrlEncodedFormEntity(valuePairs, "UTF-8"); 
					httpPost.setEntity(requestEntity);
			        return httpPost; 
			        
				} catch (Exception e) {
					log.error("upload trace(JSONException)", e);
				}
			} else if (mMsg.getAction() == Protocol.user_reg || mMsg.getAction() == Protocol.modify_pwd || mMsg.getAction() == Protocol.registry_key) {
				// Requests that carry a password: extra1 is their JSON, whose fields are sent
				// form-encoded, one pair each, as for 29.
				try {
					List<NameValuePair> valuePairs = new ArrayList<NameValuePair> ();
					// Each top-level key of extra1 becomes one form pair; malformed JSON throws
					// JSONException here, which is logged and leads to null.
					JSONObject j = new JSONObject(mMsg.getExtra1());
					Iterator<String> keys = j.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						valuePairs.add(new BasicNameValuePair(key, j.getString(key)));
					}
					httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
					return httpPost;
				} catch (JSONException e) {
					log.error("form post(JSONException)", e);
				}
			} else if (mMsg.getAction() == Protocol.upload_sos) {
				try {
					// cbFile stays null when no file path is set.
					AbstractContentBody cbFile = null;
					if (mMsg.getFilePath() != null) {
						cbFile = new FileBody(new File(mMsg.getFilePath()));
					}
					
					// The SOS details come from getObject as a JSONObject; any of the listed keys
					// missing throws, and after logging the method returns null. nns_method is the
					// action code itself.
					JSONObject json = (JSONObject) mMsg.getObject();
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("nns_method", new StringBody(String.valueOf(mMsg.getAction())));
					mpEntity.addPart("nns_user_id", 
			        		new StringBody(AppEngine.getInstance().getSetting().getUserId()));
			        mpEntity.addPart("nns_author_code",
					        new StringBody(AppEngine.getInstance().getSetting().getAuthorCode()));
					mpEntity.addPart("nns_version", new StringBody(
							json.getString("nns_version"))); 
					mpEntity.addPart("nns_emergency_phone", new StringBody(
							json.getString("nns_emergency_phone")));
					mpEntity.addPart("nns_type", new StringBody(
							json.getString("nns_type")));
					mpEntity.addPart("nns_address", new StringBody(
							json.getString("nns_address"), Charset.forName("UTF-8")));
					mpEntity.addPart("nns_gps", new StringBody(
							json.getString("nns_gps")));
					// Without a file, an empty string part takes its place, so the nns_video field
					// is sent in every SOS request.
					if (cbFile == null) {
						cbFile = new StringBody("");
					}
					mpEntity.addPart("nns_video", cbFile);
					mpEntity.addPart("nns_remote_call_user", new StringBody(
							json.getString("nns_remote_call_user")));
					mpEntity.addPart("nns_time", new StringBody(
							json.getString("nns_time")));
					httpPost.setEntity(mpEntity);
					return httpPost;
				} catch (Exception e) {
					log.error("upload trace(JSONException)", e);
				}
			} else if (mMsg.getAction() == 500) {
				try {
					String s = "test1.jpg";
					File filePath = new File(Environment.getExternalStorageDirectory().getPath(), s);
					FileBody requestBody = new FileBody(filePath); //要上传的文件
					FileInputStream fis = new FileInputStream(filePath);
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer,0,length);
					
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("filesize", new StringBody(length + ""));  
					mpEntity.addPart("filename", new StringBody(s));
			        String fileData = Base64.encodeToString(buffer, Base64.DEFAULT);  
			        System.out.println(fileData);
			        mpEntity.addPart("file", new StringBody(fileData));
			        httpPost.setEntity(mpEntity);
			        return httpPost; 
			        
				} catch (Exception e) {
					System.out.println("upload test");
				}
			} else if (mMsg.getAction() == 501) {
				try {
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
		
        return null;
	}
	
	/**
	 * Maps a family message kind to the multipart part name for its file: 2000 to nns_image, 2001
	 * to nns_audio, 2002 to nns_video; any other value gives an empty name.
	 */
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
