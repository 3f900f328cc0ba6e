/*
 * Builds a confirmation dialog from the alert_dialog layout with a title, a message and up to two
 * buttons. The constructor inflates the layout and looks up each view, so the setters work any
 * time after construction. The int overloads resolve a string resource and hand it to the String
 * versions. onStart sizes the window on each start, and outside touches do not close the dialog.
 */
package com.pd.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.pd.R;

public class HAlertDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;

    private ViewGroup vgContent;
    private TextView tvTitle, tvContent;
    private Button btnLeft, btnRight;

    public HAlertDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }

    public HAlertDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        // Only outside touches are blocked here; whether the back key cancels is left at the
        // Dialog default.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Display dis = this.getWindow().getWindowManager().getDefaultDisplay();
        int width = dis.getWidth();
        int height = dis.getHeight();
        // Width is 90% of the shorter display side, so it fits both orientations. On a 1080 x 1920
        // display the window is (int)(1080 * 0.9) = 972 px wide, and its height follows the
        // content.
        this.getWindow().setLayout((int) (Math.min(width, height) * 0.9),
                LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        vgContent = (ViewGroup) inflater.inflate(R.layout.alert_dialog, null);
        this.setContentView(vgContent);
        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);
        btnLeft = (Button) vgContent.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) vgContent.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
    }

    /**
     * Overrides Dialog.setTitle(int) so a resource title lands in tvTitle instead of the window
     * title.
     */
    @Override
    public void setTitle(int res) {
        setTitle(this.mContext.getString(res));
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, leaving the text that the layout or an earlier call
        // set.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setMessage(Spanned spanned) {
        if (spanned != null) {
            tvContent.setText(spanned);
        }
    }

    public void setMessage(String text) {
        if (text != null) {
            tvContent.setText(text);
        }
    }

    public void setMessage(int resId) {
        setMessage(this.mContext.getString(resId));
    }

    public void setRightButton(int textId, android.view.View.OnClickListener listener) {
        this.setRightButton(this.mContext.getString(textId), listener);
    }

    public void setRightButton(String text, android.view.View.OnClickListener listener) {
        // A listener given here replaces the one set in initView. With both arguments null nothing
        // changes, including visibility; this method never hides the button.
        boolean isShow = false;
        if (text != null) {
            btnRight.setText(text);
            isShow = true;
        }
        if (listener != null) {
            btnRight.setOnClickListener(listener);
            isShow = true;
        }
        if (isShow) {
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButton(int textId, android.view.View.OnClickListener listener) {
        this.setLeftButton(this.mContext.getString(textId), listener);
    }

    public void setLeftButton(String text, android.view.View.OnClickListener listener) {
        boolean isShow = false;
        if (text != null) {
            btnLeft.setText(text);
            isShow = true;
        }
        if (listener != null) {
            btnLeft.setOnClickListener(listener);
            isShow = true;
        }
        if (isShow) {
            btnLeft.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButtonHide() {
        // INVISIBLE keeps the space the button takes in the layout.
        btnLeft.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
    }

}
