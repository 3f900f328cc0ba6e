/*
 * Shows an update prompt built from layout_update_rom_dialog with a title, a message, tip text, a
 * loading button, the ll layout, a cancel icon and two buttons. The constructor inflates the
 * layout and wires the views. The left, right and cancel controls all dismiss the dialog until a
 * caller's listener replaces that for a button. Callers switch the optional parts with the boolean
 * visibility setters, and touching outside does not close the dialog. Each start sizes the window
 * to 90% of the shorter display side.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pd.R;

public class UpdateRomDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;

    private ViewGroup vgContent;
    private TextView tvTitle, tvContent, tvTip;
    private Button btnLeft, btnRight, btnLoading;
    private LinearLayout ll;
    private ImageView cancelView;

    public UpdateRomDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }

    public UpdateRomDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        // Outside touches do not close the dialog; the back key keeps the Dialog default.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Display dis = this.getWindow().getWindowManager().getDefaultDisplay();
        int width = dis.getWidth();
        int height = dis.getHeight();
        // On a 720 x 1280 display the window is (int)(720 * 0.9) = 648 px wide, with its height
        // taken from the content.
        this.getWindow().setLayout((int) (Math.min(width, height) * 0.9),
                LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        vgContent = (ViewGroup) inflater.inflate(R.layout.layout_update_rom_dialog, null);
        this.setContentView(vgContent);
        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);
        btnLeft = (Button) vgContent.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) vgContent.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
        tvTip = (TextView) vgContent.findViewById(R.id.tvTip);
        btnLoading = (Button) vgContent.findViewById(R.id.btnLoading);
        ll = (LinearLayout) vgContent.findViewById(R.id.ll);
        cancelView = (ImageView) vgContent.findViewById(R.id.iv_cancel);
        // The cancel icon shares onClick with the buttons, so tapping it dismisses the dialog.
        cancelView.setOnClickListener(this);
    }

    public void setLLVisible(boolean bl) {
        // Uses GONE, not INVISIBLE, so a hidden part takes no space and the rest of the layout
        // closes up.
        if (bl) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    public void setTipVisible(boolean bl) {
        if (bl) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
        }
    }

    public void setBtnCancelVisible(boolean bl) {
        if (bl) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    public void setBtnLoadingVisible(boolean bl) {
        // Same GONE rule. Calling setBtnLoadingVisible(true) while the text buttons are visible
        // shows all of them, since nothing here hides one for another.
        if (bl) {
            btnLoading.setVisibility(View.VISIBLE);
        } else {
            btnLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Sends resource titles to tvTitle rather than the window title; null or empty ones are
     * skipped.
     */
    @Override
    public void setTitle(int res) {
        setTitle(this.mContext.getString(res));
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setMessage(Spanned spanned) {
        // Null messages are skipped, but an empty string or Spanned still replaces the text.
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
        // Replaces the dismissing listener when one is given. Nothing is hidden here, and a call
        // with both arguments null is a no-op.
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
        // GONE removes the left button from the layout, unlike hiding with INVISIBLE, which would
        // keep its space.
        btnLeft.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Handles the left and right buttons and the cancel icon until a caller replaces a button's
     * listener.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }

}
