/*
 * Popup for a pushed notification. It parses the JSON string in the json extra, builds the text
 * from its action and message fields, plays the default notification sound and offers two buttons.
 * For action 1, both buttons answer with sureAddMember on the phone field: the left sends 1 and
 * the right sends 0. The right button then also requests members, news and devices. Some actions
 * trigger the same refresh requests while the text is being built.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.util.RecodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class DialogActivity extends Activity implements View.OnClickListener{
	
	private Button btnLeft,btnRight;
	private TextView tvContent;
	private JSONObject json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_dialog);
		
		tvContent = (TextView)findViewById(R.id.tvContent);
		btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		
		String data = getIntent().getExtras().getString("json");
		
		try {
			json = new JSONObject(data);
			setContent();
			// Playback is reached only if setContent returns normally. A non-numeric code, or a
			// message without a comma where one is split, throws an exception that setContent does
			// not catch. That exception lands in the catch below, and the sound is skipped.
			MediaPlayer mp = new MediaPlayer();  
		    mp.reset();  
		    mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));  
		    mp.prepare();
		    mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// From Honeycomb on, the platform flag keeps outside touches from finishing the window;
		// older versions depend on onTouchEvent below.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false);
		}
		
	}
	
	/**
	 * True when the touch lies more than the window touch slop outside the decor view on any side.
	 * For example, with slop 10 and width 300, x = 311 is outside but 310 is not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On versions before Honeycomb, an outside ACTION_DOWN is consumed here instead of being
        // passed to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
        	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				return true;
			}else {
				return super.onTouchEvent(event);
			}
        }
        return super.onTouchEvent(event);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			try {
				String id = json.getString("phone");
				AppEngine.getInstance().getProtocolSendUtil().sureAddMember(id, "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
			break;
		case R.id.btnRight:
			try {
				// Only action 1 sends the answer and refreshes members, news (0, 8) and devices.
				// For any other action, the right button just closes the popup.
				if (json.getString("action").equals("1")) {
					String id = json.getString("phone");
					AppEngine.getInstance().getProtocolSendUtil().sureAddMember(id, "0");
					AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
					AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
					AppEngine.getInstance().getProtocolSendUtil().getFamilyDevices();
				}
				finish();
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Builds the text per action. A message is either a single numeric code, turned into text by
	 * RecodeUtil, or a comma-separated pair. For actions 11 and 19 the pair is name then code: for
	 * example, "A,12" shows "A " plus the text for 12, while the exact codes 1017 and 1025 are
	 * shown on their own.
	 */
	private void setContent(){
		try {
			String content;
			String action = json.getString("action"); 
			
			if (action.equals("20")) {
				content = RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message")),"");
				
				AppEngine.getInstance().getProtocolSendUtil().getFamilyDevices();
			}else if(action.equals("11")){
				if (json.getString("message").equalsIgnoreCase("1017")) {
					content = RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message")),"");
				}else {
					content = json.getString("message").split(",")[0]+" "+RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message").split(",")[1]),"");
				}
			
				AppEngine.getInstance().getProtocolSendUtil().getFamilyDevices();
				// If the manager returns an AddFamilyMemberActivity registered under its class
				// name, that screen is finished once this result arrives.
				AddFamilyMemberActivity ama = ((AddFamilyMemberActivity) D5ActivityManager.getInstance().getActivity(AddFamilyMemberActivity.class.getName()));
				if (ama != null) {
					ama.finish();
				}
				
			}else if(action.equals("5")){
				content = "["+json.getString("nickname")+"]："+json.getString("message");
			}else if(action.equals("19")){
				if (json.getString("message").equalsIgnoreCase("1025")) {
					content = RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message")),"");
				}else {
					content = json.getString("message").split(",")[0]+" "+RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message").split(",")[1]),"");
				}
			}else if (action.equals("9")) {
				// For action 9 the order is reversed: the code comes first, and the detail after
				// it is shown after a dash, with the literal unknown replaced by the localized
				// string.
				if (json.getString("message").split(",")[1].equalsIgnoreCase("unknown")) {
					content = "["+json.getString("nickname")+"]："+RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message").split(",")[0]),"")+"——"+getResources().getString(R.string.unknown);
				}else {
					content = "["+json.getString("nickname")+"]："+RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message").split(",")[0]),"")+"——"+
								json.getString("message").split(",")[1];
				}
			}else {
				content = "["+json.getString("nickname")+"]："+RecodeUtil.getStringByCode(getBaseContext(), Integer.parseInt(json.getString("message")),"");
			}
			tvContent.setText(content);
			
			// Action 7 with message 1056 takes the default text branch above and also refreshes
			// members, news and devices.
			if (action.equals("7") && json.getString("message").equals("1056")) {
				AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
				AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
				AppEngine.getInstance().getProtocolSendUtil().getFamilyDevices();
			}
			
			// The left button's handler reads the phone field, so the button is shown only for
			// action 1. INVISIBLE keeps its space in the layout.
			if (action.equals("1")) {
				btnLeft.setVisibility(View.VISIBLE);
			}else {
				btnLeft.setVisibility(View.INVISIBLE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
