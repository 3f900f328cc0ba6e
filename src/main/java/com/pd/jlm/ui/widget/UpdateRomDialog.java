/*
 * Shows a custom update dialog built from one inflated layout, with a title, message, tip, loading
 * button, two action buttons and a cancel icon. The constructor inflates and binds every view, so
 * the setters can be called before show(). The setters only change text, listeners or visibility.
 * onStart() sizes the window each time the dialog starts. Until a button gets its own listener, a
 * click on it or on the cancel icon dismisses the dialog through onClick().
 */
package com.pd.jlm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pd.jlm.R;

/**
 * 升级页面的弹框
 */
public class UpdateRomDialog extends Dialog implements View.OnClickListener {

    private ViewGroup vgContent;
    private TextView tvTitle;
    private Button btnLeft;
    private Button btnRight;
    private TextView tvContent;

    private TextView tvTip;
    private Button btnLoading;
    private LinearLayout ll;

    private final Context mContext;

    private ImageView cancelView;
    /**
     * Uses the app's dialog style when no theme is given.
     */
    public UpdateRomDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }

    public UpdateRomDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // Touches outside the window do not dismiss the dialog, so it closes only through its own
        // views or the back key.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * The width is 90% of the shorter screen side, so the dialog keeps the same size in either
     * orientation. For example, a 1080x1920 display gives 972 px. The height wraps the content.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Display dis = this.getWindow().getWindowManager()
                .getDefaultDisplay();
        int width = dis.getWidth();
        int height = dis.getHeight();
        this.getWindow().setLayout(
                (int) (Math.min(width, height) * 0.9d),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 构建自定义弹框
     */
    private void initView() {
        // 加载自定义弹框布局
        vgContent = (ViewGroup) getLayoutInflater().inflate(
                R.layout.layout_update_rom_dialog, null);
        setContentView(vgContent);

        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);
        btnLeft = (Button) vgContent.findViewById(R.id.btnLeft);
        // The dialog itself is the default listener, so this button dismisses it until
        // setLeftButton installs another listener.
        btnLeft.setOnClickListener(this);

        btnRight = (Button) vgContent.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
        tvTip = (TextView) vgContent.findViewById(R.id.tvTip);
        btnLoading = (Button) vgContent.findViewById(R.id.btnLoading);
        ll = (LinearLayout) vgContent.findViewById(R.id.ll);
        cancelView = (ImageView) vgContent.findViewById(R.id.iv_cancel);
        // The cancel icon keeps this listener, because no setter replaces it.
        cancelView.setOnClickListener(this);
    }

    public void setLLVisible(boolean isShow) {
        if (isShow) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    public void setTipVisible(boolean isShow) {
        if (isShow) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
        }
    }

    public void setBtnCancelVisible(boolean isShow) {
        if (isShow) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    public void setBtnLoadingVisible(boolean isShow) {
        if (isShow) {
            btnLoading.setVisibility(View.VISIBLE);
        } else {
            btnLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and then goes through the String overload, so an empty string
        // leaves the current title unchanged.
        setTitle(mContext.getString(titleId));
    }

    public void setTitle(String title) {
        // A null or empty title keeps whatever title text the view already shows.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setMessage(Spanned msg) {
        if (msg != null) {
            tvContent.setText(msg);
        }
    }

    public void setMessage(String msg) {
        if (msg != null) {
            tvContent.setText(msg);
        }
    }

    public void setMessage(int msgId) {
        setMessage(mContext.getString(msgId));
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        setRightButton(mContext.getString(resId), listener);
    }

    /**
     * The button is made visible if either the text or the listener is non-null. If both are null,
     * nothing changes. A new listener replaces the dismissing one, so the dialog stays open unless
     * that listener closes it.
     */
    public void setRightButton(String text, View.OnClickListener listener) {
        boolean showBtn = false;
        if (text != null) {
            btnRight.setText(text);
            showBtn = true;
        }
        if (listener != null) {
            btnRight.setOnClickListener(listener);
            showBtn = true;
        }
        if (showBtn) {
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButton(int resId, View.OnClickListener listener) {
        setLeftButton(mContext.getString(resId), listener);
    }

    /**
     * Works the same way as setRightButton, but on the left button.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        boolean showBtn = false;
        if (text != null) {
            btnLeft.setText(text);
            showBtn = true;
        }
        if (listener != null) {
            btnLeft.setOnClickListener(listener);
            showBtn = true;
        }
        if (showBtn) {
            btnLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the only setter that hides the left button. setLeftButton can show the button but
     * never hides it.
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
        // Reached only by views still using the dialog as their listener.
        this.dismiss();
    }
}
