/*
 * Shows a focusable popup menu, sized to its content and inflated from R.layout.sx, with four
 * entries that all report to the single listener the caller passes. The caller tells the entries
 * apart by view id. The popup does not dismiss itself when an entry is clicked.
 */
package com.pd.jlm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pd.jlm.R;

public class SXPopupWindow extends PopupWindow {
	public static final int TYPE_LEFT=1;
    public static final int TYPE_RIGHT=2;

	private View mMenuView;

	public SXPopupWindow(Activity context,int type,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sx, null);
		setContentView(mMenuView);

		//设置宽度样式的写法  
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置高度样式的写法  
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击，使其聚焦
		setFocusable(true);
 
		// Fully transparent, so only the menu layout's own background shows.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置允许可以点击外面关闭---点击外边消失  
		setBackgroundDrawable(dw);

		// The same listener for all four rows; the caller must switch on the clicked view's id.
		mMenuView.findViewById(R.id.llXSAll).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.llXSDevice).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.llXSLiuYan).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.llXSPhoto).setOnClickListener(itemsOnClick);

		// Attached to the root, so touches that miss the four rows stop here and do nothing.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			//未点击到id的地方经过此处，消费掉事件
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		}); 
	
	} 
}
