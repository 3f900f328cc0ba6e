/*
 * Abstract base screen that sets the layout id supplied by the subclass, registers the instance
 * with the shared activity manager, and then binds annotated views with ButterKnife. Subclasses
 * supply the layout id and a protocol-message handler.
 */
package com.pd.jlm.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

import com.pd.jlm.manager.D5ActivityManager;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public abstract class BaseInjectActivity extends FragmentActivity{
	protected Context mContext;
	protected int mLayoutResId;
	
	private void openInject(){
		mContext = this;
		ButterKnife.inject(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs last, after setContentView, because the views ButterKnife binds must
		// already exist in the hierarchy.
		mLayoutResId=getLayoutViewResId();
		setContentView(mLayoutResId);
		putActivity();
		openInject();
	}
	
	private void putActivity(){
		SoftReference<Object> activity = new SoftReference<Object>(BaseInjectActivity.this);
		D5ActivityManager.getInstance().putActivity(activity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 获取layout
	 * */
	public abstract int getLayoutViewResId();
	
	public abstract void onProtocolMsg(int cmd, JSONObject response);
}
