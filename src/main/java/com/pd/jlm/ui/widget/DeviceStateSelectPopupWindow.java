/*
 * Wrap-content filter popup with all, online and offline rows, each forwarding clicks to the
 * caller's listener. It is focusable and has a transparent window background.
 */
package com.pd.jlm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pd.jlm.R;

/**
 * 设备上线、下线选择器
 */
public class DeviceStateSelectPopupWindow extends PopupWindow{

	/**
	 * Only TYPE_RIGHT changes anything: it swaps the root's background to device_choose_bg, while
	 * TYPE_LEFT or any other value keeps the layout's own.
	 */
	public static final int TYPE_LEFT = 1;
	public static final int TYPE_RIGHT = 2;
	private View mMenuView;
	
	public DeviceStateSelectPopupWindow(Activity context, int type, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.device_state_select_pupw, null);
		if (type == TYPE_RIGHT) {
			((LinearLayout)mMenuView.findViewById(R.id.root)).setBackgroundResource(R.drawable.device_choose_bg);
		}
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		mMenuView.findViewById(R.id.llAllDevice).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.llOnLineDevice).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.llOffLineDevice).setOnClickListener(itemsOnClick);
		
		// 消费所有触摸事件
		mMenuView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A ViewGroup offers touches to its children first, so the clickable rows still
				// get their clicks; touches that no row takes end here and do nothing.
				return true;
			}
		});
		
	}
}
