/*
 * Confirm dialog built from alert_dialog with a title, a message and left and right buttons;
 * callers set the texts, attach listeners, then call show. Both buttons start with the dialog
 * itself as listener, and its onClick is empty, so a button without a caller listener never
 * dismisses. Outside touches do not cancel it.
 */
package com.pd.jlm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.pd.jlm.R;

/**
 * 弹出窗口（内容 + 确定 or 取消）
 */
public class HAlertDialog extends Dialog implements View.OnClickListener{

    private final Context mContext;
    private ViewGroup vgContent;
    private TextView tvContent;// 显示文字内容
    private Button btnLeft, btnRight;// 左右按钮，显示：确定 取消
    private TextView tvTitle;

    public HAlertDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }

    public HAlertDialog(Context context, int theme) {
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
        // The width is 90 percent of the shorter screen side: on a 1080 x 1920 display, min 1080
        // times 0.9 gives 972 px; the height wraps the content.
        getWindow().setLayout((int) (Math.min(width, height) * 0.9), LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.alert_dialog, null);
        setContentView(vgContent);

        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);

        btnLeft = (Button) vgContent.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        btnRight = (Button) vgContent.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
    }

    @Override
	public void setTitle(int res) {
    	setTitle(mContext.getString(res));
    }

    public void setTitle(String title) {
        // A null or empty title keeps whatever the title view already shows.
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);
    }
    
    public void setMessage(Spanned spanned) {
    	if (spanned != null)
    		tvContent.setText(spanned);
	}

    public void setMessage(String text) {
        // Null keeps the old text, but an empty string clears it.
        if (text != null)
            tvContent.setText(text);
    }

    public void setMessage(int resId) {
    	setMessage(mContext.getString(resId));
    }

    public void setRightButton(int textId, final View.OnClickListener listener) {
        setRightButton(mContext.getString(textId), listener);
    }

    public void setRightButton(String text, final View.OnClickListener listener) {
        // The button is made visible when a text or a listener is given; with both null its
        // visibility is left unchanged, and this method never hides it.
        boolean isShow = false;
        if (text != null) {
            btnRight.setText(text);
            isShow = true;
        }
        if (listener != null) {
            // This replaces the dialog's own listener, so the caller's listener must call dismiss
            // itself.
            btnRight.setOnClickListener(listener);
            isShow = true;
        }
        if (isShow)
            btnRight.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(int textId,  View.OnClickListener listener) {
        setLeftButton(mContext.getString(textId), listener);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        boolean isShow = false;
        if (text != null) {
            btnLeft.setText(text);
            isShow = true;
        }
        if (listener != null) {
            btnLeft.setOnClickListener(listener);
            isShow = true;
        }
        if (isShow)
            btnLeft.setVisibility(View.VISIBLE);
    }
    
    /**
     * GONE removes the button from the layout; a later setLeftButton call with a text or listener
     * shows it again.
     */
    public void setLeftButtonHide() {
    	btnLeft.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
    	
    }
}
