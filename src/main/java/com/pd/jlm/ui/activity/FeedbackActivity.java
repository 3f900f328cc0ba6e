/*
 * Shows a feedback conversation with support and lets the user send new feedback. Sending and
 * history requests go out through the AppEngine protocol sender. Replies come back through
 * onProtocolMsg, which hands them to mHandler on the thread that created the activity. On a
 * confirmed send, mHandler appends the user's message and a canned support reply. On a history
 * reply, it replaces the whole list. The content and time1 fields carry the sent text and its send
 * time from the click handler until the confirmation arrives.
 */
package com.pd.jlm.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.FeedbackEntity;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{
	/**
	 * Backs ItemAdapter in display order; each confirmed send adds two rows, and a history reply
	 * replaces every row.
	 */
	private List<FeedbackEntity> itemList = new ArrayList<FeedbackEntity>();
	private ListView listView;
	private ItemAdapter itemAdapter;
	private DisplayImageOptions options;
	/**
	 * Both hold only the most recent send, so the row added on confirmation uses whatever was
	 * typed and stamped last.
	 */
	private String content;
	private String time1;
	
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);        
        // Used only for the user's own avatar: the default head shows while loading, and the image
        // is cached in memory and on disc.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defult_head).delayBeforeLoading(0)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();
        setTitleBarText(getString(R.string.feedback));
        final EditText etInput=(EditText)findViewById(R.id.etInput);
        findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content=etInput.getText().toString();
				// Empty input only shows a toast; no request is sent and the input and both fields
				// stay as they were.
				if(TextUtils.isEmpty(content)){
					Utils.showToast(FeedbackActivity.this, R.string.input_null);
					return;
				}
				AppEngine.getInstance().getProtocolSendUtil().sendFeedback(content);
				// The send time uses the format yy-MM-dd HH:mm:ss and is kept until the server
				// confirms, rather than taking the confirmation time.
				SimpleDateFormat sfd = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				time1 = sfd.format(new Date());
				etInput.setText("");
				Utils.hideSoftKey(FeedbackActivity.this,etInput);
			}
		});
        listView=(ListView)findViewById(R.id.listView);
        itemAdapter=new ItemAdapter();
        listView.setAdapter(itemAdapter);
        // The history request goes out after the adapter is attached, so its reply can refresh the
        // list.
        AppEngine.getInstance().getProtocolSendUtil().getFeedback();
    }
    
   public void onResume() {
    	super.onResume();
		MobclickAgent.onResume(this);
	}


	public void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(this);
	}
	
	@Override
	public void onProtocolMsg(final int action, final JSONObject jsonObj) {
		// Passes the action as msg.what and the JSON as msg.obj, so the switch below runs on the
		// handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage(action, jsonObj));
	}
	
	private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception, such as a missing key or a non-numeric status, is only printed, and
			// the list stays unchanged.
			try {
				final int action=msg.what;
				final JSONObject jsonObj=(JSONObject)msg.obj;
				switch (action) {
				// result of sending feedback
				case Protocol.add_consulting:
					// Success adds two rows, the user's own text followed by a fixed support
					// answer stamped with the current time as MM-dd HH:mm.
					if(jsonObj.getString("status").equals(Protocol.PROTOCOL_OK)){
						Utils.showToast(FeedbackActivity.this, getResources().getString(R.string.add_family_send_ok));
						SimpleDateFormat  sfd = new SimpleDateFormat("MM-dd HH:mm");
						String time=sfd.format(new Date());
						FeedbackEntity fe=new FeedbackEntity();
						FeedbackEntity fe1=new FeedbackEntity();
						fe1.setContent(content);
						fe1.setUser("我");
						fe1.setTime(time1);
						itemList.add(fe1);
						fe.setContent(getResources().getString(R.string.pd_kefu_answer));
						fe.setUser(getResources().getString(R.string.pd_kefu));
						fe.setTime(time);
						itemList.add(fe);
						itemAdapter.notifyDataSetChanged();						
					}else{
						// A non-OK status is parsed as an int and mapped, together with
						// phone_model, to a toast message.
						Utils.showToast(FeedbackActivity.this, RecodeUtil.getStringByCode(FeedbackActivity.this,Integer.parseInt(jsonObj.getString("status")),jsonObj.getString("phone_model")));
					}
					break;
				// feedback history list
				case Protocol.get_consulting:
					if(!jsonObj.getString("status").equals(Protocol.PROTOCOL_OK)){
						Utils.showToast(FeedbackActivity.this, RecodeUtil.getStringByCode(FeedbackActivity.this,Integer.parseInt(jsonObj.getString("status")),jsonObj.getString("phone_model")));
						return;
					}
					String data=jsonObj.getString("data");
					Gson g = new Gson();
					List<FeedbackEntity> list = g.fromJson(data, new TypeToken<LinkedList<FeedbackEntity>>() {}.getType());
					// Clearing before addAll makes the server history replace any locally added
					// rows.
					itemList.clear();
					itemList.addAll(list);
					itemAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedbackEntity item=itemList.get(position);
			View v;	
			// The user value picks the bubble side: rows whose user equals the literal set on send
			// use the right layout with an avatar, and all other rows use the left layout.
			if(item.getUser().equals("我")){
				v = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.fb_list_item_right, parent, false);
				TextView tvTime=(TextView)v.findViewById(R.id.tvTime);
				tvTime.setText(Utils.getDateToString(item.getTime()));
				TextView tvContent=(TextView)v.findViewById(R.id.tvContent);
				tvContent.setText(item.getContent());
				ImageView ivHead=(ImageView)v.findViewById(R.id.ivHead);
				// The avatar URL is the server file URL followed by HomeActivity.USER_HEAD; when
				// that is empty, the default head drawable is shown.
				if(!TextUtils.isEmpty(HomeActivity.USER_HEAD)){
					ImageLoader.getInstance().displayImage(RestClient.getServerFileUrl()+HomeActivity.USER_HEAD, ivHead, options);
				}else {
					ivHead.setImageResource(R.drawable.defult_head);
				}
			}else{
				v = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.fb_list_item_left, parent, false);
				TextView tvTime=(TextView)v.findViewById(R.id.tvTime);
				// Left rows show the stored time string as is, while right rows pass it through
				// Utils.getDateToString.
				tvTime.setText(item.getTime());
				TextView tvContent=(TextView)v.findViewById(R.id.tvContent);
				tvContent.setText(item.getContent());	
			}			
			return v;
		}
		
	}
}
