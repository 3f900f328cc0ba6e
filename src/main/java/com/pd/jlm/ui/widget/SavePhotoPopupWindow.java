/*
 * Shows a full-width popup from R.layout.save_photo that slides in with PopupAnimBottom and offers
 * save, share and cancel for a photo. Save and share report to the caller's listener, which tells
 * them apart by view id and must dismiss the popup itself. Cancel only dismisses. init runs after
 * the window is set up and decides from photoId whether share appears.
 */
package com.pd.jlm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pd.jlm.R;

public class SavePhotoPopupWindow extends PopupWindow {

	private View mContentView;

	private Button  btnSave, btnShare, btnCancel;

	@SuppressWarnings("deprecation")
	public SavePhotoPopupWindow(Activity context,View.OnClickListener itemsOnClick, String photoId) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.save_photo, null);
		setContentView(mContentView);

		//设置宽度样式的写法  
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		//设置高度样式的写法  
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击，使其聚焦
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimBottom);
 
		// Fully transparent, so only the layout's own background shows.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置允许可以点击外面关闭---点击外边消失  
		setBackgroundDrawable(dw);

		init(itemsOnClick,photoId);
 
	}

	/**
	 * photoId must not be null, or equalsIgnoreCase throws. For the listed id, share is hidden and
	 * gets no listener.
	 */
	private void init(View.OnClickListener itemsOnClick, String photoId){

		btnSave = (Button) mContentView.findViewById(R.id.btnSave);
		btnShare = (Button) mContentView.findViewById(R.id.btnShare);
		btnCancel = (Button) mContentView.findViewById(R.id.btnCancel);

        //该id不显示分享按钮
        if(photoId.equalsIgnoreCase("123456"))
            btnShare.setVisibility(View.GONE);
        else
		    btnShare.setOnClickListener(itemsOnClick);

		// Cancel closes the popup without notifying the caller's listener.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// Save is wired for every photoId, unlike share.
		btnSave.setOnClickListener(itemsOnClick);
	}

}
