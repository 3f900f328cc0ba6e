/*
 * Base for the plugin's screens. onCreate sets the content view from the subclass's
 * getLayoutResId, caches context, resources and inflater, creates the progress and full-screen
 * dialogs, and then calls the init hook. The activity is on the bus only between onResume and
 * onPause, so a subclass's @Subscribe methods get events only while the screen is resumed. Helpers
 * show and hide three dialogs and post runnables to a main-thread handler, and onDestroy dismisses
 * all of them and drops pending runnables.
 */
package com.pd.plugin.jlm.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.pd.R;
import com.pd.util.BusProvider;
import com.pd.widget.HLoadingDialog;

public abstract class BaseActivity extends FragmentActivity{
	
	protected Context mContext;
	
	protected Resources mResources;
	
	protected LayoutInflater mLayoutInflater;
	
	protected Handler mBaseHandler=new Handler();
	
	private HLoadingDialog dialog;
	
	private ProgressDialog circleBar;

	private Dialog fullLoadDialog;
	
	protected int mContentResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentResId=getLayoutResId();
		setContentView(mContentResId);
		mLayoutInflater=getLayoutInflater();
		mResources=getResources();
		mContext=this;
		circleBar = new ProgressDialog(mContext);
		fullLoadDialog=new Dialog(mContext, R.style.Dialog_Fullscreen);
		init();
	}
	
	public abstract int getLayoutResId();
	
	/**
	 * Empty hook that runs last in onCreate, after the content view exists, so subclasses can look
	 * up views here.
	 */
	protected void init() {}
	

	
	@Override
	protected void onResume() {
		BusProvider.getInstance().register(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}
	
	/**
	 * Only the first delay is used; calling with no delay gives an empty array and posts at once.
	 */
	public void operateUpdateUI(Runnable runnable,Long ... delayMillis){
		if(delayMillis!=null&&delayMillis.length>0){
			mBaseHandler.postDelayed(runnable,delayMillis[0]);
		}else{
			mBaseHandler.post(runnable);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialogs' windows and the queued runnables go with the screen.
		removeLoadingdialog();
		missBar();
		missLoad();
		mBaseHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	/**
	 * 显示加载中的dialog，可自定义
	 */
	public void showLoadingDialog(Context context, int res) {
		// Created on first use with that call's context; later calls reuse it even if they pass
		// another context.
		if (dialog == null) {
			dialog = new HLoadingDialog(context);
		}
		if (!dialog.isShowing()) {
			dialog.show(context.getString(res));
		}
	}
	
	/**
	 * 判断是否正在展示Dialog；
	 */
	public boolean isShowDialog(){
		if(dialog!=null && dialog.isShowing()){
			return true;
		}
		return false;
	}
	
	/**
	 * 移除dialog
	 */
	public void removeLoadingdialog() {
		if (dialog != null)
			dialog.dismiss();
	}
	
	public void showBar() {
		if (circleBar == null) {// 关闭以后在创建一个
			circleBar = new ProgressDialog(mContext);
		}
		// The message is always the same fixed text, whatever the caller.
		circleBar.setMessage("跳转中...");
		circleBar.setCancelable(false);
		circleBar.show();
	}

	public void missBar() {
		if (circleBar != null || circleBar.isShowing()) {
			circleBar.dismiss();
		}
	}
	
	public void fullLoad() {
		if (fullLoadDialog == null) {
			fullLoadDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		}
		// Transparency 0.7 and the layout are applied again on every call, before show.
		Window window = fullLoadDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.7F;
		window.setAttributes(lp);
		fullLoadDialog.setContentView(R.layout.dialog_full);
		fullLoadDialog.setCancelable(false);
		fullLoadDialog.show();
	}

	public void missLoad() {
		if (fullLoadDialog != null || fullLoadDialog.isShowing()) {
			fullLoadDialog.dismiss();
		}
	}
}
