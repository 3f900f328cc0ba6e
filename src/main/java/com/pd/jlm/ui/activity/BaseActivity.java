/*
 * Base screen class that wires an optional shared title bar (back icon, right icon, title text)
 * and registers each instance with the app's activity manager from onCreate until onDestroy. On
 * each resume it syncs the stored language code with the device locale. Subclasses inherit no-op
 * click and protocol callbacks and helpers for a loading dialog and the title bar.
 */
package com.pd.jlm.ui.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pd.jlm.R;
import com.pd.jlm.common.BusinessObserver;
import com.pd.util.D5Logger;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.ui.widget.HLoadingDialog;
import com.pd.jlm.util.NetworkUtil;

import java.lang.ref.SoftReference;
import java.util.Locale;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements BusinessObserver{
	
	protected D5Logger log = new D5Logger(getClass());
	private HLoadingDialog dialog;
	private ImageView ivLeft, ivRight;
	private TextView tvTitle;
	private RelativeLayout title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // These lookups return null when the current content has no such view, which is why the
        // title-bar setters below check each one before use.
        ivLeft = (ImageView)findViewById(R.id.ivLeft);
        ivRight = (ImageView )findViewById(R.id.ivRight);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        title = (RelativeLayout) findViewById(R.id.titlebar);
        if((ivLeft != null)){
        	ivLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
			});
        }
		// Registers this instance, wrapped in a soft reference, with the shared activity manager;
		// onDestroy removes it again by class name.
		SoftReference<Object> activity = new SoftReference<Object>(BaseActivity.this);
		D5ActivityManager.getInstance().putActivity(activity);
	}
	
	@Override
	protected void onResume() {
		// Reads the top activity of the current task. When that is the update-tip screen, the
		// language sync is skipped, so the restart to HomeActivity that setLanguvage may trigger
		// does not happen there.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!cn.getClassName().equalsIgnoreCase("com.pd.jlm.ui.activity.UpdateTipActivity")) {
			setLanguvage();
		}
		NetworkUtil.resetNetState(this);
		super.onResume();
	}
	
	/**
	 * Maps the device language to a code (1 for zh, 2 for en, 0 otherwise) and stores it. If the
	 * code differs from the stored one, it applies a locale and restarts at HomeActivity. Example:
	 * stored 2 and device zh gives 1, so the configuration is updated and HomeActivity is started
	 * with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	protected void setLanguvage(){
		Configuration config = getBaseContext().getResources().getConfiguration();
		int oldLangua = AppEngine.getInstance().getSetting().getLocalLanguage();
		int newLangua = 0;
		if (Locale.getDefault().getLanguage().endsWith("zh")) {
        	newLangua = 1;
        }else if (Locale.getDefault().getLanguage().endsWith("en")) {
        	newLangua = 2;
        }
		AppEngine.getInstance().getSetting().setLocalLanguage(newLangua);
		
		if (oldLangua != newLangua) {
			// The locale comes from the separate getLanguage setting, not from newLangua. For
			// other values, the current locale is kept, but the configuration is still reapplied
			// and the restart still happens.
			if (AppEngine.getInstance().getSetting().getLanguage()==1) {
				config.locale = Locale.CHINESE;
			}else if(AppEngine.getInstance().getSetting().getLanguage()==2){
				config.locale = Locale.ENGLISH;
			}
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onReceive(int topic, int status, Object userData) {
		
	}
	
	/**
	 * msg is a string resource id. Each call stores a new dialog in the same field, so
	 * removeLoadingdialog dismisses only the most recent one.
	 */
	public void showLoadingDialog(android.content.Context context, int msg) {
		dialog = new HLoadingDialog(context);
		dialog.show(context.getString(msg));
	}

	public void removeLoadingdialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	public void setTitleBarText(String tile) {
		if (tvTitle != null) {
			tvTitle.setVisibility(View.VISIBLE); 
			tvTitle.setText(tile);
		}
	}
	
	public void setLeftButtonVisibility(boolean state){
		if (ivLeft != null) {
			ivLeft.setVisibility(state?View.VISIBLE:View.GONE);
		}
	}
	
	public void setRightButtonVisibility(boolean state){
		if (ivRight != null) {
			ivRight.setVisibility(state?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * Also makes the button visible, so no separate setRightButtonVisibility call is needed.
	 */
	public void setRightButton(int img, View.OnClickListener l){
		if(ivRight !=null){
			ivRight.setImageResource(img);
			ivRight.setOnClickListener(l);
			ivRight.setVisibility(View.VISIBLE);
		}
	}
	
	public void noTitle()
	{
		title.setVisibility(View.GONE);
	}
	public void showTitle(){
		title.setVisibility(View.VISIBLE);
	}

	
	/**
	 * 返回
	 * */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
			BaseActivity.this.finish();
	};


	public void onProtocolMsg(int cmd, JSONObject response) {
		
	}

	
	/**
	 * Activity销毁移除
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal is keyed by class name, the same key DialogActivity uses to look up
		// AddFamilyMemberActivity in D5ActivityManager.
		String className = getClass().getName();
		D5ActivityManager.getInstance().removeActivity(className);
	}
	
	public void setRightBtImageResource(int res) {
		ivRight.setImageResource(res);
	}
	
}
