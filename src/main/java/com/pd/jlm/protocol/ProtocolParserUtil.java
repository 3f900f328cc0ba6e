/*
 * Turns server and push replies into UI updates. The byte[] parser strips a leading UTF-8
 * byte-order mark and parses the text as JSON. It passes only objects with a status key to the
 * JSONObject parser, which switches on the Protocol action code. That parser then hands the JSON
 * to whichever activity D5ActivityManager currently holds for that class, posts it on the
 * BusProvider bus with a cmd key, or clears D5Service data after a track upload. The String parser
 * handles push messages, delivering them to an open MessageActivity or as a system notification.
 * Exceptions are caught and printed rather than passed to callers.
 */
package com.pd.jlm.protocol;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pd.util.BusProvider;
import com.pd.jlm.D5HomeApplication;
import com.pd.util.D5Logger;
import com.pd.jlm.common.Utils;
import com.pd.jlm.communication.D5Action;
import com.pd.jlm.communication.D5Notification;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.service.D5Service;
import com.pd.jlm.ui.activity.AddDynamicActivity;
import com.pd.jlm.ui.activity.AddFamilyMemberActivity;
import com.pd.jlm.ui.activity.AddPhotoActivity;
import com.pd.jlm.ui.activity.BaseActivity;
import com.pd.jlm.ui.activity.FamilyActivity;
import com.pd.jlm.ui.activity.FeedbackActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoadingActivity;
import com.pd.jlm.ui.activity.LoginByCodeActivity;
import com.pd.jlm.ui.activity.LoginByPwdActivity;
import com.pd.jlm.ui.activity.MessageActivity;
import com.pd.jlm.ui.activity.PhotoActivity;
import com.pd.jlm.ui.activity.PhotoImageViewActivity;
import com.pd.jlm.ui.activity.SetPassActivity;
import com.pd.jlm.ui.activity.SysMessageActivity;
import com.pd.jlm.ui.activity.SysSetActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里的都是针对不同 的请求接口做处理 ， 如果有相关界面需要更新数据，需要通过 BaseActivity 的 onProtocolMsg 回调
 */
public class ProtocolParserUtil {

	private D5Logger log = new D5Logger(ProtocolParserUtil.class);

	// 解析的都是json数据格式
	public void parser(int action, byte[] data) {
		// Starts empty so the catch can print it even when decoding fails before it is assigned.
		String dataString = "";
		// Empty or null data throws at the first index check and ends in the catch; one or two
		// bytes are read only as far as the && chain goes, so they throw only when every byte
		// present matches the start of the mark.
		try {
			// 去掉UTF-8 BOM
			if (data[0] == -17 && data[1] == -69 && data[2] == -65) {
				// The mark bytes are compared as signed Java values; decoding from offset 3 with
				// length minus 3 keeps the mark out of the text handed to JSONObject.
				dataString = new String(data, 3, data.length - 3, "UTF-8");
			} else {
				dataString = new String(data, "utf-8");
			}
            // Empty text or a negative action is dropped silently, without any log.
            if (!TextUtils.isEmpty(dataString) && action >= 0) {
                JSONObject json = new JSONObject(dataString);
                // Replies without a status key are logged and dropped here, since the JSONObject
                // parser reads status with getString before it dispatches.
                if (!json.has("status")) {
                    log.error("wrong json data:" + json.toString());
                }else{
                	parser(action, json);
                }
            }
		} catch (Exception e) {
			// Covers an unknown charset name, malformed JSON and too-short arrays; the raw text,
			// possibly still empty, goes to the debug output.
			Utils.debug("服务器错误：\n" + dataString);
			e.printStackTrace();
		}
	}

	/**
	 * Each case looks up its target activity by class name in D5ActivityManager; a null result
	 * means that screen is not registered, and the reply is not delivered to it. Where several
	 * activities share a reply they are called in the order written, for example HomeActivity
	 * before FamilyActivity. Any exception from a missing field or a failed cast is printed and
	 * stops the rest of that case.
	 */
	public void parser(int action, JSONObject json) {
		// Declared outside the switch so the del_family_member and modify_nickname cases can reuse
		// them without declaring their own.
		HomeActivity ha;
		FamilyActivity fay;
		try {
			// A non-OK status is only logged, and dispatch still happens, so activities also
			// receive error replies; a missing status throws here and skips dispatch entirely.
			if(!json.getString("status").equals(Protocol.PROTOCOL_OK)){
				Utils.debug("## error  status = "+ json.getString("status"));
			}
			switch (action) {
			case Protocol.add_family_device:{//扫描二维码添加设备到服务器成功
				// The cmd key is written into the caller's own JSONObject before posting, so bus
				// subscribers can tell these three device replies apart from the same object they
				// receive.
				json.put("cmd", "add_family_device");
				BusProvider.getInstance().post(json);//回调页面处理
				break;
			}
			case Protocol.delete_device:{//扫描二维码删除设备
				json.put("cmd", "delete_device");
				BusProvider.getInstance().post(json);//回调页面处理
				break;
			}
			case Protocol.rename_device:{
				json.put("cmd", "rename_device");
				BusProvider.getInstance().post(json);//回调页面处理
				break;
			}
			case Protocol.get_family_devices:{
				HomeActivity daGetFamilyDevices = (HomeActivity) D5ActivityManager
						.getInstance().getActivity(
								HomeActivity.class.getName());
				if (daGetFamilyDevices != null) {
					daGetFamilyDevices.onProtocolMsg(Protocol.get_family_devices, json);
				}
				break;
			}
			case Protocol.device_update_handle_records:{//手表设备回传数据
				
				break;
			}
			// On an OK status the page field is required: if it is absent, getInt throws and no
			// activity is told. Non-OK replies reach SysMessageActivity without page being read.
			case Protocol.get_personal_msg:{
				if(json.getString("status").equals(Protocol.PROTOCOL_OK)){
					int pages=json.getInt("page");
					if(pages==0){
						SysMessageActivity ha2=(SysMessageActivity)D5ActivityManager.getInstance().getActivity(
								SysMessageActivity.class.getName());
						if (ha2 != null) {
							ha2.onProtocolMsg(Protocol.get_personal_msg, json);
						}
					}
					SysMessageActivity daGetSm=(SysMessageActivity)D5ActivityManager.getInstance().getActivity(
							SysMessageActivity.class.getName());
					if (daGetSm != null) {
						daGetSm.onProtocolMsg(Protocol.get_personal_msg, json);
					}
				}else{
					SysMessageActivity daGetSm=(SysMessageActivity)D5ActivityManager.getInstance().getActivity(
							SysMessageActivity.class.getName());
					if (daGetSm != null) {
						daGetSm.onProtocolMsg(Protocol.get_personal_msg, json);
					}
				}
				break;
			}
			// Each of the three startup and login screens that is registered receives the key
			// reply, in the order loading, login by code, login by password.
			case Protocol.registry_key:{
				LoadingActivity la=(LoadingActivity)D5ActivityManager.getInstance().getActivity(
						LoadingActivity.class.getName());
				if(la!=null){
					la.onProtocolMsg(Protocol.registry_key, json);
				}
				LoginByCodeActivity la2=(LoginByCodeActivity)D5ActivityManager.getInstance().getActivity(
						LoginByCodeActivity.class.getName());
				if(la2!=null){
					la2.onProtocolMsg(Protocol.registry_key, json);
				}
				LoginByPwdActivity la3=(LoginByPwdActivity)D5ActivityManager.getInstance().getActivity(
						LoginByPwdActivity.class.getName());
				if(la3!=null){
					la3.onProtocolMsg(Protocol.registry_key, json);
				}
				break;
			}
			case Protocol.get_consulting:{
				FeedbackActivity fa=(FeedbackActivity)D5ActivityManager.getInstance().getActivity(
						FeedbackActivity.class.getName());
				if(fa!=null){
					fa.onProtocolMsg(Protocol.get_consulting, json);
				}
				break;
			}
			case Protocol.add_consulting:{
				FeedbackActivity fa=(FeedbackActivity)D5ActivityManager.getInstance().getActivity(
						FeedbackActivity.class.getName());
				if(fa!=null){
					fa.onProtocolMsg(Protocol.add_consulting, json);
				}
				break;
			}
			case Protocol.add_family_message:{//分享家庭动态
				AddDynamicActivity da=(AddDynamicActivity)D5ActivityManager.getInstance().getActivity(
						AddDynamicActivity.class.getName());
				if(da!=null){
					da.onProtocolMsg(Protocol.add_family_message, json);
				}
				break;
			}
			case Protocol.get_news:{//获取动态
				if(!json.getString("status").equals(Protocol.PROTOCOL_OK)){
					HomeActivity daGetNews=(HomeActivity)D5ActivityManager.getInstance().getActivity(
							HomeActivity.class.getName());
					if (daGetNews != null) {
						daGetNews.onProtocolMsg(Protocol.get_news, json);
					}
				}else{
					HomeActivity daGetNews=(HomeActivity)D5ActivityManager.getInstance().getActivity(
							HomeActivity.class.getName());
					if (daGetNews != null) {
						daGetNews.onProtocolMsg(Protocol.get_news, json);
					}
				}
				break;
			}
			// Both the photo list screen and the single-image viewer receive the delete reply when
			// each is registered.
			case Protocol.del_family_images:{//删除家庭图片
				PhotoActivity pa2=(PhotoActivity)D5ActivityManager.getInstance().getActivity(
						PhotoActivity.class.getName());
				if(pa2!=null){
					pa2.onProtocolMsg(Protocol.del_family_images, json);
				}
				PhotoImageViewActivity iv2=(PhotoImageViewActivity)D5ActivityManager.getInstance().getActivity(
						PhotoImageViewActivity.class.getName());
				if(iv2!=null){
					iv2.onProtocolMsg(Protocol.del_family_images, json);
				}
				break;
			}
			case Protocol.get_family_images:{//获取家庭图片
				PhotoActivity pa=(PhotoActivity)D5ActivityManager.getInstance().getActivity(
						PhotoActivity.class.getName());
				if(pa!=null){
					pa.onProtocolMsg(Protocol.get_family_images, json);
				}
				break;
			}
			// Quit and disband both update HomeActivity first, then FamilyActivity.
			case Protocol.quit_family:{//退出家庭
				HomeActivity ha2=(HomeActivity)D5ActivityManager.getInstance().getActivity(
						HomeActivity.class.getName());
				if(ha2!=null){
					ha2.onProtocolMsg(Protocol.quit_family, json);
				}
				FamilyActivity fa=(FamilyActivity)D5ActivityManager.getInstance().getActivity(
						FamilyActivity.class.getName());
				if(fa!=null){
					fa.onProtocolMsg(Protocol.quit_family, json);
				}
				break;
			}
			case Protocol.disband_family:{//解散家庭
				HomeActivity ha2=(HomeActivity)D5ActivityManager.getInstance().getActivity(
						HomeActivity.class.getName());
				if(ha2!=null){
					ha2.onProtocolMsg(Protocol.disband_family, json);
				}
				FamilyActivity fa=(FamilyActivity)D5ActivityManager.getInstance().getActivity(
						FamilyActivity.class.getName());
				if(fa!=null){
					fa.onProtocolMsg(Protocol.disband_family, json);
				}
				break;
			}
			case Protocol.add_family_images:{//添加家族图片
				AddPhotoActivity apa=(AddPhotoActivity)D5ActivityManager.getInstance().getActivity(
						AddPhotoActivity.class.getName());
				if(apa!=null){
					apa.onProtocolMsg(Protocol.add_family_images, json);
				}
				break;
			}
			case Protocol.modify_head:{//更改用户头像
				HomeActivity mahead=(HomeActivity)D5ActivityManager.getInstance().getActivity(
						HomeActivity.class.getName());
				if(mahead!=null){
					mahead.onProtocolMsg(Protocol.modify_head, json);
				}
				FamilyActivity fahead=(FamilyActivity)D5ActivityManager.getInstance().getActivity(
						FamilyActivity.class.getName());
				if(fahead!=null){
					fahead.onProtocolMsg(Protocol.modify_head, json);
				}
				break;
			}
			// Passes the action variable instead of a literal; here it always equals
			// sure_add_member.
			case Protocol.sure_add_member:{
				HomeActivity ha2=(HomeActivity)D5ActivityManager.getInstance().getActivity(
						HomeActivity.class.getName());
				if (ha2 != null) {
					ha2.onProtocolMsg(action, json);
				}
				break;
			}
			
			case Protocol.add_family_member_qr:{//扫码关注，添加好友
				AddFamilyMemberActivity ama=(AddFamilyMemberActivity)D5ActivityManager.getInstance().getActivity(
						AddFamilyMemberActivity.class.getName());
				if (ama != null) {
					ama.onProtocolMsg(action, json);
				}
				break;
			}
			// This case has no braces, so the ha2 declared below stays in scope for every later
			// case label in this switch; a later case that declares its own ha2 would not compile.
			case Protocol.get_family_member://获取家庭成员
				System.err.println(" === get_family_member");
				HomeActivity ha2=(HomeActivity)D5ActivityManager.getInstance().getActivity(
						HomeActivity.class.getName());
				if (ha2 != null) {
					ha2.onProtocolMsg(action, json);
				}
				break;
			// Uses the shared ha and fay, so both screens receive the same reply object.
			case Protocol.del_family_member:{//删除家庭成员
				ha=(HomeActivity)D5ActivityManager.getInstance().getActivity(
						HomeActivity.class.getName());
				if (ha != null) {
					ha.onProtocolMsg(action, json);
				}
				fay=(FamilyActivity)D5ActivityManager.getInstance().getActivity(
						FamilyActivity.class.getName());
				if(fay!=null){
					fay.onProtocolMsg(action, json);
				}
				break;
			}
			case Protocol.modify_nickname:{//修改二维码昵称
				ha=(HomeActivity)D5ActivityManager.getInstance().getActivity(
						HomeActivity.class.getName());
				if(ha!=null){
					ha.onProtocolMsg(action, json);
				}
				fay=(FamilyActivity)D5ActivityManager.getInstance().getActivity(
						FamilyActivity.class.getName());
				if(fay!=null){
					fay.onProtocolMsg(action, json);
				}
				break;
			}
			case Protocol.modify_pwd:{//修改密码
				SetPassActivity spa=(SetPassActivity)D5ActivityManager.getInstance().getActivity(
						SetPassActivity.class.getName());
				if(spa!=null){
					spa.onProtocolMsg(action, json);
				}
				break;
			}
			
			case Protocol.send_sms:{
				LoginByCodeActivity la2 = (LoginByCodeActivity)D5ActivityManager.getInstance().getActivity(
							LoginByCodeActivity.class.getName());
				if (la2 != null) {
					la2.onProtocolMsg(action, json);
				}
				break;
			}
			// Reply to the request built in HttpRequestUtils.getPluginList, which tags its message
			// with this same code.
			case Protocol.get_plugin_list:{
				HomeActivity activity=(HomeActivity) D5ActivityManager.getInstance().getActivity(
								HomeActivity.class.getName());
				if (activity != null) {
					activity.onProtocolMsg(action, json);
				}
				break;
			}
			case Protocol.modify_callback:{//修改回拨
				SysSetActivity mca3=(SysSetActivity)D5ActivityManager.getInstance().getActivity(
						SysSetActivity.class.getName());
				if(mca3!=null){
					mca3.onProtocolMsg(action, json);
				}
				break;
			}
			case Protocol.upload_track:{//上传轨迹到服务器
				// Only an OK status clears the stored temporary track data through
				// D5Service.cleanData; on failure the data is left in place and the whole reply is
				// logged.
				if(json.getString("status").equals(Protocol.PROTOCOL_OK)){
					log.info("track upload success, clean the temp data");
					D5Service.cleanData();
				}else{
					log.error("track upload failed:" + json.toString());
				}
				break;
			}
			
			case Protocol.add_family_member:{//添加家庭成员
				AddFamilyMemberActivity ma=(AddFamilyMemberActivity)D5ActivityManager.getInstance().getActivity(
						AddFamilyMemberActivity.class.getName());
				if (ma != null) {
					ma.onProtocolMsg(action, json);
				}
				break;
			}
			// Any other code, including the local 1000-range and device 10000-range codes, has no
			// case here and is only logged.
			default:
				log.info("unimplement method:" + json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles pushed text rather than request replies: dataString must be a JSON object, and
	 * object must be a Context on the notification path because it is cast without a check. A
	 * parse failure is logged and leaves json null, so nothing further runs.
	 */
	public void parser(int action, String dataString, Object object) {
		JSONObject json = null;
		try {
			json = new JSONObject(dataString);
		} catch (Exception e) {
			log.error("protocol parser exception", e);
		}

        if (json != null) {
            switch (action) {
                // Only D5Action.PUSH with type PUSH_MESSAGE is acted on; any other action or type
                // passes through with no effect.
                case D5Action.PUSH:
                    try {
                        // A missing type, msg or title raises a JSONException, caught below,
                        // before either the activity or the notification is reached.
                        int type = json.getInt("type");
                        switch (type) {
                            case D5Action.PUSH_MESSAGE:
                                // When D5HomeApplication holds a MessageActivity, the message text
                                // goes straight to its onReceive; otherwise a notification is
                                // shown instead.
                                if (D5HomeApplication.isContain(MessageActivity.class.getName())) {
                                    BaseActivity activity = D5HomeApplication.getActivity(MessageActivity.class.getName());
                                    activity.onReceive(D5Action.PUSH, type, json.getString("msg"));
                                } else {
                                    String mMessage = json.getString("msg");
                                    String title = json.getString("title");
                                    Intent notificationIntent = new Intent((Context) object, MessageActivity.class);
                                    // The notification intent carries the full raw push string
                                    // under the json extra, not just the msg and title values.
                                    notificationIntent.putExtra("json", dataString);
                                    D5Notification notification = new D5Notification();
                                    notification.sendNotification((Context) object, title, mMessage, 1,
                                            notificationIntent);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
	}

}
