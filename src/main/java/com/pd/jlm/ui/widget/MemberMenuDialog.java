/*
 * Member action menu from menu_dialog with a name row, two action rows, a cancel row and a divider
 * line. Text setters ignore null or empty strings and listener setters ignore null. This class
 * attaches no listeners itself, so the caller supplies every row's action, including the cancel
 * listener that closes the dialog. Outside touches do not cancel it.
 */
package com.pd.jlm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.pd.jlm.R;

/**
 * 编辑成员操作框
 */
public class MemberMenuDialog extends Dialog implements View.OnClickListener{

    private final Context mContext;
    private ViewGroup vgContent;
    private TextView tvMenu0;// 昵称
    private TextView tvMenu1;// 设为管理员
    private TextView tvMenu2;// 删除
    private TextView tvCancl;
    private View vLine;

    public MemberMenuDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }
    

    public MemberMenuDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setCanceledOnTouchOutside(false);
        initView();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Display dis = getWindow().getWindowManager().getDefaultDisplay();
        int width = dis.getWidth();
        int height = dis.getHeight();
        // The width is 60 percent of the shorter screen side: on 720 x 1280, 720 times 0.6 gives
        // 432 px.
        getWindow().setLayout((int) (Math.min(width, height) * 0.6), LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.menu_dialog, null);
        setContentView(vgContent);

        tvMenu0 = (TextView) vgContent.findViewById(R.id.tvMenu0);
        // These fields follow menu position, not the ids they bind to: menu 1 is the tvHead view
        // and menu 2 is tvDel.
        tvMenu1 = (TextView) vgContent.findViewById(R.id.tvHead);
        tvMenu2 = (TextView) vgContent.findViewById(R.id.tvDel);
        tvCancl = (TextView) vgContent.findViewById(R.id.tvCancl);
        vLine = vgContent.findViewById(R.id.vLine);
    }

    
    /**
     * The name row has only text setters; no listener setter exists for it.
     */
    public void setMenu0(int res) {
    	setMenu0(mContext.getString(res));
    }

    public void setMenu0(String menu0) {
        if (!TextUtils.isEmpty(menu0))
        	tvMenu0.setText(menu0);
    }
    
    public void setMenu1(int res) {
    	setMenu1(mContext.getString(res));
    }

    public void setMenu1(String menu1) {
        if (!TextUtils.isEmpty(menu1))
        	tvMenu1.setText(menu1);
    }

    public void setMenu2(int res) {
    	setMenu2(mContext.getString(res));
    }

    public void setMenu2(String menu2) {
        if (!TextUtils.isEmpty(menu2))
        	tvMenu2.setText(menu2);
    }

    public void setMenu1Onclick(final View.OnClickListener listener) {
        if (listener != null)
        	tvMenu1.setOnClickListener(listener);
    }

    public void setMenu2Onclick( final View.OnClickListener listener) {
        if (listener != null)
        	tvMenu2.setOnClickListener(listener);
    }
    
    /**
     * Passing false does nothing, so a hidden row and its divider are never shown again by this
     * method.
     */
    public void hideMenu2(boolean hide) {
    	if (hide) {
    		tvMenu2.setVisibility(View.GONE);
    		vLine.setVisibility(View.GONE);
    	}
    }

    public void setCanclOnclick( final View.OnClickListener listener) {
        if (listener != null)
        	tvCancl.setOnClickListener(listener);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
    	dismiss();
    }
}
