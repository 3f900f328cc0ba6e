/*
 * Shows the "msg" field of the JSON passed in the "json" extra as a toast when the screen opens.
 * onReceive posts each later event to handler with its type as the message code, so push text, a
 * located address or a location failure is shown as a toast on the main thread.
 */
package com.pd.jlm.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.communication.D5Action;
import com.pd.util.BaiduLocation;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		super.onCreate(savedInstanceState);
		// 取得自定义消息的内容
		String json = getIntent().getStringExtra("json");
		// A missing or empty extra shows nothing; malformed JSON or a missing "msg" is only
		// logged.
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject jObj = new JSONObject(json);
				Utils.showToast(getApplicationContext(), jObj.getString("msg"));
			} catch (Exception e) {
				log.error("JSON Object Exception", e);
			}
		}
		setTitleBarText(getString(R.string.message_title));
	}
	
	@Override
	public void onReceive(int type, int status, Object data) {
		Message message = handler.obtainMessage(type, data);
		message.sendToTarget();
	}

	Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case D5Action.PUSH:
				// For push events the message object must be the text to show.
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
            case BaiduLocation.WHAT_LOCATION_OK:
                BDLocation s= (BDLocation) msg.obj;
                Toast.makeText(getApplicationContext(), s.getAddrStr(), Toast.LENGTH_LONG).show();
                break;
            case BaiduLocation.WHAT_LOCATION_FAILED:
            	// A failed lookup shows the Message's own string form after "error:".
            	Toast.makeText(getApplicationContext(), "error:"+msg.toString(), Toast.LENGTH_LONG).show();
        		break;
            }
        }

    };
}
