/*
 * Builds request payloads for the app's REST backend and queues each one as a RestMessage task on
 * RestClient. Most public methods fill a message entity or a JSONObject, usually with the user id
 * and authorisation code read from AppEngine settings at call time, then serialize it and pass it
 * to one of three private dispatchers. send and send2device put the URL-encoded JSON into a GET
 * query string on the main or device server, while sendPost carries it in extra1 of a POST. File
 * and track uploads skip the dispatchers and build their own POST RestMessage. No method returns a
 * result; each call only enqueues a task tagged with its action code.
 */
package com.pd.jlm.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pd.util.D5Logger;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.communication.RestMessage;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.MsgAddFamilyDevice;
import com.pd.jlm.entity.MsgAddFamilyMember;
import com.pd.jlm.entity.MsgDeleteDevice;
import com.pd.jlm.entity.MsgGetFamilyDevices;
import com.pd.jlm.entity.MsgGetFamilyMember;
import com.pd.jlm.entity.MsgGetMemberInfo;
import com.pd.jlm.entity.MsgGetNews;
import com.pd.jlm.entity.MsgGetSmsCode;
import com.pd.jlm.entity.MsgGetSysMsg;
import com.pd.jlm.entity.MsgLogin;
import com.pd.jlm.entity.MsgReg;
import com.pd.jlm.entity.MsgRenameDevice;
import com.pd.jlm.entity.MsgSureAddMember;
import com.pd.jlm.entity.MsgUpdatePushId;
import com.pd.jlm.entity.MsgUserInfo;
import com.pd.jlm.util.FormatUtils;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSendUtil {

	/**
	 * Logger used only by uploadTrack and uploadTrace to record the URL and JSON they queue.
	 */
	D5Logger log = new D5Logger(getClass());

	/**
	 * 自动登陆
	 * */
	public void autoLogin(String phone, String pw, String smsCode, String language) {
		// Login payload goes through sendPost, not send, and uses Protocol.registry_key both as
		// nns_method inside the JSON and as the task's action code.
		MsgLogin ml = new MsgLogin();
		// 协议名
		ml.setNns_method(Protocol.registry_key);
		// 应用ID
		ml.setNns_app_id(12);
		// 手机号
		ml.setNns_name(phone);
		// 设备类型
		ml.setNns_tag(Protocol.DEVICE_TYPE.Android.name());
		// 手机型号
		ml.setNns_phone_model(Build.BRAND + "#" + Build.MODEL);
		// 密码
		ml.setNns_pwd(pw);
		// 短信验证码语言
		ml.setNns_language(language);
		// 短信验证码
		ml.setNns_code(smsCode);

		// nns_version is the integer versionCode from getVersion, or 0 if the package lookup
		// fails.
		ml.setNns_version(getVersion());
		
		
		// A new Gson is created per call; with default settings Gson leaves out null fields, so a
		// null argument drops that key from the JSON instead of sending null.
		Gson g = new Gson();
		String json = g.toJson(ml);
		sendPost(Protocol.registry_key, json);

	}

	/**
	 * 帐号注册
	 * 
	 * */
	public void register(String phoneNum, String pw, String pwa,
			String isNeedCode, String smsCode, String pushId) {
		// Both passwords are sent as given; nothing here checks that pw equals pwa. isNeedCode is
		// stored as nns_type, and the request goes out as a POST through sendPost.
		MsgReg mr = new MsgReg();
		// 协议名
		mr.setNns_method(Protocol.user_reg);
		// 手机号
		mr.setNns_phone(phoneNum);
		// 请求类型
		mr.setNns_type(isNeedCode);
		// 短信验证码
		mr.setNns_sms_code(smsCode);
		// 密码
		mr.setNns_pwd(pw);
		// 确认密码
		mr.setNns_pwd_again(pwa);
		// 推送id
		mr.setNns_push_id(pushId);

		Gson g = new Gson();
		String json = g.toJson(mr);
		sendPost(Protocol.user_reg, json);
	}

	/**
	 * 获取用户信息
	 * */
	public void getUserInfo() {
		// User id and author code are read from settings when the method runs, so settings must
		// already hold them from a login; otherwise whatever they currently hold is sent.
		MsgUserInfo mui = new MsgUserInfo();
		// 协议名
		mui.setNns_method(Protocol.user_info);
		// 用户ID
		mui.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		// 授权码
		mui.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());

		Gson g = new Gson();
		String json = g.toJson(mui);
		send(Protocol.user_info, json);
	}

	/**
	 * 推送id上报
	 * */
	public void updatePushId() {
		// nns_device comes from getIMEI, so it may be the IMEI, a Wi-Fi MAC address or an empty
		// string, depending on what the device reports.
		MsgUpdatePushId m = new MsgUpdatePushId();
		m.setNns_method(Protocol.update_push_id);
		m.setNns_app_id(12);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		m.setNns_device(getIMEI());
		m.setNns_push_id(AppEngine.getInstance().getSetting().getPushId());
		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.update_push_id, json);
	}

	/**
	 * 获取短信验证码
	 * */
	public void getSmsCode(String phone, String type) {
		// No user id or author code is attached, so this request can be made before login; type
		// selects which kind of code is requested.
		MsgGetSmsCode mui = new MsgGetSmsCode();
		// 协议名
		mui.setNns_method(Protocol.send_sms);
		// 手机号码
		mui.setNns_phone(phone);
		// 请求验证码类型
		mui.setNns_type(type);

		Gson g = new Gson();
		String json = g.toJson(mui);
		send(Protocol.send_sms, json);
	}

	/**
	 * 获取家庭成员
	 * */
	public void getFamilyMember() {
		MsgGetFamilyMember m = new MsgGetFamilyMember();
		m.setNns_method(Protocol.get_family_member);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.get_family_member, json);
	}

	/**
	 * 添加家庭成员
	 * */
	public void addFamilyMember(String phone, String nickname) {
		// Same payload as addFamilyMemberQr; only the method code, add_family_member here, tells
		// the two apart.
		MsgAddFamilyMember m = new MsgAddFamilyMember();
		m.setNns_method(Protocol.add_family_member);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		m.setNns_phone(phone);
		m.setNns_nickname(nickname);

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.add_family_member, json);
	}
	

	/**
	 * 扫描二维码，添加家庭成员
	 * */
	public void addFamilyMemberQr(String phone, String nickname) {
		// Identical fields to addFamilyMember, but both nns_method and the action use
		// add_family_member_qr.
		MsgAddFamilyMember m = new MsgAddFamilyMember();
		m.setNns_method(Protocol.add_family_member_qr);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		m.setNns_phone(phone);
		m.setNns_nickname(nickname);

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.add_family_member_qr, json);
	}
	/**
	 * 获取动态
	 * */
	public void getNews(int num,int type) {
		MsgGetNews m = new MsgGetNews();
		m.setNns_method(Protocol.get_news);
		m.setNns_app_id(12);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		// Page number and type are sent as strings, e.g. num 2 and type 1 become "2" and "1"; page
		// size is always the empty string.
		m.setNns_page_num(num+"");
		m.setNns_page_size("");
		m.setNns_type(type+"");

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.get_news, json);
	}
	
	/**
	 * 获取系统消息
	 * */
	public void getSysMsg(int num) {
		// Same paging scheme as getNews, but the method code is get_personal_msg and there is no
		// type field.
		MsgGetSysMsg m = new MsgGetSysMsg();
		m.setNns_method(Protocol.get_personal_msg);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		m.setNns_app_id(12);
		m.setNns_page_num(num+"");
		m.setNns_page_size("");

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.get_personal_msg, json);
	}
	
	/**
	 * 获取相册
	 * */
	public void getPhoto(int num) {
		// Reuses the MsgGetNews entity with the get_family_images method; no app id is set, so
		// Gson omits it if the entity's field stays null, and type is the empty string.
		MsgGetNews m = new MsgGetNews();
		m.setNns_method(Protocol.get_family_images);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		m.setNns_page_num(num+"");
		m.setNns_page_size("");
		m.setNns_type("");

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.get_family_images, json);
	}

	/**
	 * 获取家庭成员详情
	 * */
	public void getMemberInfo(String memberId) {
		MsgGetMemberInfo m = new MsgGetMemberInfo();
		m.setNns_method(Protocol.member_info);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		m.setNns_member_id(memberId);

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.member_info, json);
	}

	/**
	 * 手机确认添加家庭成员
	 * */
	public void sureAddMember(String phone, String type) {
		// Identifies the caller by the stored phone number in nns_member_phone rather than by user
		// id; phone is the number of the account asking to add this one, and type carries the
		// accept or reject answer.
		MsgSureAddMember m = new MsgSureAddMember();
		// 协议名
		m.setNns_method(Protocol.sure_add_member);
		// 手机号码
		m.setNns_member_phone(AppEngine.getInstance().getSetting()
				.getPhoneNum());
		m.setNns_author_code(AppEngine.getInstance().getSetting()
				.getAuthorCode());
		// 添加该手机的手机号码
		m.setNns_phone(phone);
		// 是否同意
		m.setNns_type(type);

		Gson g = new Gson();
		String json = g.toJson(m);
		send(Protocol.sure_add_member, json);
	}

	/**
	 * 修改密码
	 * 
	 * @param pass1
	 *            新密码
	 * @param pass2
	 *            验证密码
	 * */
	public void setPass(String pass1, String pass2) {
		// nns_method is the literal "12", independent of the Protocol.modify_pwd action code, so
		// changing one does not change the other. If a put throws, the exception is printed and
		// nothing is queued.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "12");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_pwd", pass1);
			json.put("nns_pwd_again", pass2);
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			sendPost(Protocol.modify_pwd, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改成员昵称
	 * */
	public void modifyNickname(String nickname, String memberId) {
		// Same shape as setPass but dispatched through send as a GET, with the member id and new
		// nickname in the query string.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "15");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_member_id", memberId);
			json.put("nns_nickname", nickname);
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.modify_nickname, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解散家庭
	 * */
	public void disbandFamily() {
		// Only the caller's id and author code are sent; the method code 47 selects the disband
		// action.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "47");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.disband_family, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 删除家庭成员
	 * */
	public void delFamilyMember(String memberId) {
		// Unlike the other member calls, the caller is identified by stored phone number in
		// nns_phone, not by user id.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "7");
			json.put("nns_member_id", memberId);
			json.put("nns_phone", AppEngine.getInstance().getSetting()
					.getPhoneNum());
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.del_family_member, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 退出家庭
	 * */
	public void quitFamily(String primaryId) {
		// primaryId is passed in by the caller and names the family owner the current user leaves.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "48");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_primary_id", primaryId);
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.quit_family, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除图片
	 * */
	public void delPhoto(String id) {
		// The image id is sent as nns_image_id under method code 23.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "23");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_image_id", id);
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.del_family_images, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转让
	 * */
	public void transferFamily(String mId) {
		// The current user's id goes into nns_primary_id and mId names the member who receives
		// ownership.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "49");
			json.put("nns_member_id", mId);
			json.put("nns_primary_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.transfer_family, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 意见反馈
	 * 
	 * */

	public void sendFeedback(String contet) {
		// The feedback text travels in nns_question inside the GET query string, so its length
		// adds directly to the URL length.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "38");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());

			json.put("nns_question", contet);
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.add_consulting, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取求救列表
	 * */
	public void get15Sos(int pageNum) {
		// pageNum is put as a JSON number here, whereas getNews and getSysMsg send page numbers as
		// strings; page size is again the empty string.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "35");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_page_size", "");
			json.put("nns_page_num", pageNum);
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.get_fifteen_sos, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取求救详情
	 * */
	public void getSosDetail(String id) {
		// The sos id goes in nns_sos_id under method code 36.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "36");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_sos_id", id);
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.get_one_sos, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取意见反馈列表
	 * */
	public void getFeedback() {
		// Takes no paging arguments; only user id and author code are sent.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", "39");
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			send(Protocol.get_consulting, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 添加家庭消息
	 * */
	public void addFamilyMessage(int type, String content,String filePath,String address,
		int time) {
		// Posts to the file-upload URL with the method code in the query; the fields ride in the
		// RestMessage extras: content in extra1, address in extra2, type in extra3 and time in
		// extra4, so the order must match how RestClient reads them.
		String url = RestClient.getServerPostFileUrl()
				+ "?method=" + Protocol.add_family_message;
		RestMessage msg = new RestMessage(Protocol.add_family_message, url);
		msg.setFilePath(filePath);
		msg.setExtra1(content);
		msg.setExtra2(address);
		msg.setExtra3(type);
		msg.setExtra4(time);
		RestClient.addTask(RestClient.POST, msg);
	}

	/**
	 * 添加家庭图片
	 * */
	public void addFamilyImage(String title, String filePath,
			String message_id, int totalNum, int num) {
		// Note the extras order: extra3 carries num and extra4 carries totalNum, the reverse of
		// the parameter order.
		String url = RestClient.getServerPostFileUrl()
				+ "?method=" + Protocol.add_family_images;
		RestMessage msg = new RestMessage(Protocol.add_family_images, url);
		msg.setFilePath(filePath);
		msg.setExtra1(title);
		msg.setExtra2(message_id);
		msg.setExtra3(num);
		msg.setExtra4(totalNum);
		RestClient.addTask(RestClient.POST, msg);
	}

	/**
	 * 修改头像
	 * */
	public void modifyHead(String filePath, int version) {
		// The version is converted to a string for extra1, e.g. 3 becomes "3", and the image goes
		// as the file path.
		String url = RestClient.getServerPostFileUrl()
				+ "?method=" + Protocol.modify_head;
		RestMessage msg = new RestMessage(Protocol.modify_head, url);
		msg.setFilePath(filePath);
		msg.setExtra1(version + "");
		RestClient.addTask(RestClient.POST, msg);
	}

	/**
	 * 上传轨迹 单点
	 * */
	public void uploadTrack(JSONObject json){
		// Single-point track: the caller's JSONObject is attached as the message object and logged
		// in full before being queued to the plain post URL.
		RestMessage msg = new RestMessage(Protocol.upload_track, RestClient.getServerPostUrl()+ "?method="+ Protocol.upload_track);
		msg.setObject(json);
		log.info("track url:"+msg.getUrl());
		log.info("track json:"+json.toString());
		RestClient.addTask(RestClient.POST, msg);
	}

	/**
	 * 上传轨迹 路段
	 * */
	public void uploadTrace(JSONObject json){
		// Same flow as uploadTrack but with the upload_trace method code, for a whole segment
		// instead of one point.
		RestMessage msg = new RestMessage(Protocol.upload_trace, RestClient.getServerPostUrl()+ "?method="+ Protocol.upload_trace);
		msg.setObject(json);
		log.info("trace url:"+msg.getUrl());
		log.info("trace json:"+json.toString());
		RestClient.addTask(RestClient.POST, msg);
	}

	/**
	 * 发送sos
	 * */
	public void uploadSos(JSONObject json,String filePath){

		try {
			// nns_version is written into the caller's own JSONObject, so the caller sees the
			// added key afterwards. If getVersionName returns null, org.json's put removes the key
			// instead. Any exception, such as a null json, is printed and nothing is queued.
			RestMessage msg = new RestMessage(Protocol.upload_sos, RestClient.getServerPostFileUrl()+ "?method="+ Protocol.upload_sos);
			json.put("nns_version", getVersionName());
			msg.setFilePath(filePath);
			msg.setObject(json);

			RestClient.addTask(RestClient.POST, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设备标识，取不到IMEI时使用WiFi MAC地址
	 * */
	private String getIMEI() {
		// Falls back to the Wi-Fi MAC address only when the telephony id is null or blank after
		// trimming. An exception from the Wi-Fi lookup is swallowed, leaving the empty string. A
		// non-blank IMEI is returned untrimmed.
		Context context = AppEngine.getInstance().getContext();

		TelephonyManager telephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This call sits outside the try, so an exception thrown here reaches the caller rather
		// than triggering the MAC fallback.
		String imei = telephonyMgr.getDeviceId();
		if (null == imei) {
			imei = "";
		}
		if (TextUtils.isEmpty(imei.trim())) {
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				// The MAC value is used as returned, with no null or blank check.
				imei = info.getMacAddress();
			} catch (Exception ex) {

			}
		}
		return imei;
	}

	/**
	 * Returns the package versionCode, or 0 when any exception occurs during the lookup.
	 */
	private int getVersion() {
		int version = 0;
		try {
			Context context = AppEngine.getInstance().getContext();
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (Exception e) {
		}

		return version;
	}
	
	/**
	 * Returns the package versionName, or null when the lookup throws; uploadSos relies on put
	 * dropping the key in that case.
	 */
	private String getVersionName() {
		String version = null;
		try {
			Context context = AppEngine.getInstance().getContext();
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
		}

		return version;
	}
	
	/**
	 * 获取设备列表
	 * */
	public void getFamilyDevices() {
		// Device requests go to the device server through send2device rather than the main server.
		MsgGetFamilyDevices m = new MsgGetFamilyDevices();
		m.setNns_method(Protocol.get_family_devices);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting().getAuthorCode());
		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.get_family_devices, json);
	}
	
	/**
	 * 新增设备
	 * */
	public void addFamilyDevice(int devicetype,int nns_server_id,String devicemac,String nickname,int corporation,String model,String gps,String bssid) {
		// devicetype fills both nns_type and nns_product_id; nns_name is always empty, corporation
		// is stringified (e.g. 5 becomes "5") and nns_time is the current time formatted by
		// FormatUtils.formatCNDate.
		MsgAddFamilyDevice m = new MsgAddFamilyDevice();
		m.setNns_method(Protocol.add_family_device);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting().getAuthorCode());
		m.setNns_mac(devicemac);
		m.setNns_type(devicetype);//产品类型
		m.setNns_nickname(nickname);
		m.setNns_name("");
		m.setNns_corporation(""+corporation);
		m.setNns_model(model);
		m.setNns_time(FormatUtils.formatCNDate(new Date()));
		m.setNns_product_id(devicetype);//产品ID
		m.setNns_bssid(bssid);
		m.setNns_gps(gps);
		m.setNns_server_id(nns_server_id);
		
		
		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.add_family_device, json);
	}
	
	/**
	 * 重命名
	 * */
	public void renameDevice(String device_id,String newnickname){
		// The device id and new nickname go to the device server as a GET.
		MsgRenameDevice m = new MsgRenameDevice();
		m.setNns_method(Protocol.rename_device);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting().getAuthorCode());
		m.setNns_device_id(device_id);
		m.setNns_nickname(newnickname);
		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.rename_device, json);
	}
	
	/**
	 * 删除家庭设备
	 * */
	public void deleteDevice(String device_id,int actiontype) {
		// actiontype is stored as nns_type and tells the server which kind of deletion to perform.
		MsgDeleteDevice m = new MsgDeleteDevice();
		m.setNns_method(Protocol.delete_device);
		m.setNns_user_id(AppEngine.getInstance().getSetting().getUserId());
		m.setNns_author_code(AppEngine.getInstance().getSetting().getAuthorCode());
		m.setNns_device_id(device_id);
		m.setNns_type(actiontype);
		Gson g = new Gson();
		String json = g.toJson(m);
		send2device(Protocol.delete_device, json);
	}
	
	/**获取插件绑定的服务列表
	 * */
	public void getPluginList(){
		// nns_method is the Protocol.get_plugin_list value itself, nns_platform is fixed at 1 and
		// nns_version is the integer versionCode.
		try {
			JSONObject json = new JSONObject();
			json.put("nns_method", Protocol.get_plugin_list);
			json.put("nns_user_id", AppEngine.getInstance().getSetting()
					.getUserId());
			json.put("nns_author_code", AppEngine.getInstance().getSetting()
					.getAuthorCode());
			json.put("nns_app_id", 12);
			json.put("nns_platform", 1);
			json.put("nns_version", getVersion());
			
			send(Protocol.get_plugin_list, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void send2device(int action, String param) {
		// The JSON is URL-encoded with the single-argument URLEncoder.encode, which uses the
		// platform default charset; e.g. {"a":1} becomes %7B%22a%22%3A1%7D, so braces, quotes and
		// colons survive the query string.
		String url = RestClient.getDeviceServerUrl() + "?method=" + action
				+ "&data=" + URLEncoder.encode(param);
		RestMessage msg = new RestMessage(action, url);
		RestClient.addTask(RestClient.GET, msg);
	}

	private void send(int action, String param) {
		
		// Same URL scheme as send2device but on the main server; the whole payload lives in the
		// query string, so the URL grows with every field added.
		String url = RestClient.getServerUrl() + "?method=" + action
				+ "&data=" + URLEncoder.encode(param);
		RestMessage msg = new RestMessage(action, url);
		RestClient.addTask(RestClient.GET, msg);
	}

	/**
	 * Sends a request that carries a password: its fields go form-encoded in a POST body
	 * (PostTask), so the password stays out of the URL.
	 */
	private void sendPost(int action, String param) {
		// Only the method code goes in the URL; the JSON is handed over in extra1 for RestClient
		// to place in the body.
		RestMessage msg = new RestMessage(action, RestClient.getServerPostUrl() + "?method=" + action);
		msg.setExtra1(param);
		RestClient.addTask(RestClient.POST, msg);
	}
	
	/**
	 * 上传设备处理结果
	 * */
	public void uploadDeviceHandle(String deviceId,int ctrlCode,String ctrlDescription,String time){
		// The URL is built before the try, so it is ready even though the request is queued only
		// if JSON building succeeds.
		String url = RestClient.getServerPostUrl()+ "?method="
				+ Protocol.device_update_handle_records;
		try {
			// The server receives an array holding one record; nns_error_code is always 1 for
			// every call.
			JSONArray jsonArray = new JSONArray();
			
			JSONObject json = new JSONObject();
			json.put("nns_device_id", deviceId);
			json.put("nns_ctrl_code", ctrlCode);
			json.put("nns_ctrl_description", ctrlDescription);
			json.put("nns_error_code", 1);
			json.put("nns_time", time);
			jsonArray.put(json);
			
			RestMessage msg = new RestMessage(Protocol.device_update_handle_records, url);
			msg.setExtra1(jsonArray.toString());
			
			// Queued with the DEVICEPOST task type rather than POST, so RestClient handles the
			// body differently from sendPost.
			RestClient.addTask(RestClient.DEVICEPOST, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
