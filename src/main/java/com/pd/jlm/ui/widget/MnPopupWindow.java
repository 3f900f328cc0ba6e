/*
 * Wrap-content, focusable popup from modify_name_popup with a transparent background; its single
 * llModifyName row forwards clicks to the caller's listener.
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
import android.widget.PopupWindow;

import com.pd.jlm.R;

/**
 * 修改名称选择器
 */
public class MnPopupWindow extends PopupWindow{

	private View mMenuView;
	
	public MnPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.modify_name_popup, null);
		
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
		
		mMenuView.findViewById(R.id.llModifyName).setOnClickListener(itemsOnClick);
		
		// 消费所有触摸事件
		mMenuView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Children get touches first, so the row still receives its clicks; any touch it
				// does not take is consumed here.
				return true;
			}
		});
		
	}
}
