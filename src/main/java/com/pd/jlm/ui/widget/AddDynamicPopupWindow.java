/*
 * Bottom popup with take-photo, pick-photo and cancel buttons: the first two forward clicks to the
 * caller's listener and cancel dismisses. It spans the full width, wraps its height, takes focus,
 * slides with the bottom animation style and has a transparent background.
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
import android.widget.Button;
import android.widget.PopupWindow;

import com.pd.jlm.R;

/**
 * 发表动态选择器
 *
 */
public class AddDynamicPopupWindow extends PopupWindow {
	
	private View mMenuView;
	private Button btnSelectPic, btnTakePic, btnCancel;

	public AddDynamicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.add_dynamic, null);
		btnTakePic = (Button) mMenuView.findViewById(R.id.btnTakePic);
		btnSelectPic = (Button) mMenuView.findViewById(R.id.btnSelectPic);
		btnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);
		// 取消按钮
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//销毁弹出框
				dismiss();
			}
		});
		
		// 设置按钮监听
		btnSelectPic.setOnClickListener(itemsOnClick);
		// The popup does not dismiss itself on these two buttons; the caller's listener must do so
		// if needed.
		btnTakePic.setOnClickListener(itemsOnClick);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// 点击弹出框外部时关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// llPop's top and event.getY() are both measured from mMenuView's top, so y below
				// that value means the touch lies above the panel.
				int height = mMenuView.findViewById(R.id.llPop).getTop();
				int y=(int) event.getY();
				// Only the release counts: with the panel top at 300, a release at y = 120
				// dismisses, while one at y = 450 does not.
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Every touch reaching this listener is consumed, whether or not it dismissed the
				// popup.
				return true;
			}
		});
	}
}
