/*
 * Shows a password-entry dialog built from modify_pwd_dialog, with a title, a message, one
 * EditText limited by a TextWatcher, and two buttons. Construction inflates the layout and finds
 * all views, so the setters, getPassword and setPassword work before show. Both buttons dismiss
 * the dialog by default. A listener passed to setLeftButton or setRightButton takes over that
 * button, and that listener then decides whether the dialog closes. Each start sizes the window to
 * 90% of the shorter display side, and outside touches are left at the Dialog default.
 */
package com.pd.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pd.R;
import com.pd.cowoutletplugin.util.ToastUtils;

public class ModifyPwdAlertDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;

    private ViewGroup vgContent;
    private TextView tvTitle, tvContent;
    private Button btnLeft, btnRight;
    private EditText etName;

    public ModifyPwdAlertDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }

    public ModifyPwdAlertDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Display dis = this.getWindow().getWindowManager().getDefaultDisplay();
        int width = dis.getWidth();
        int height = dis.getHeight();
        this.getWindow().setLayout((int) (Math.min(width, height) * 0.9),
                LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        vgContent = (ViewGroup) inflater.inflate(R.layout.modify_pwd_dialog, null);
        this.setContentView(vgContent);
        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);
        btnLeft = (Button) vgContent.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) vgContent.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
        // Found through the dialog, which works only because setContentView ran above.
        etName = (EditText) findViewById(R.id.etName);
        // The field initializer has already run when the constructor calls initView, so
        // mTextWatcher is not null here.
        etName.addTextChangedListener(mTextWatcher);
    }

    // Keeps the password below 32 characters and shows the password rule when exceeded
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            // temp is the EditText's own buffer, so its length below is the length after the edit,
            // not before.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etName.getSelectionStart();
            editEnd = etName.getSelectionEnd();
            // The check starts at 32, so at most 31 characters are kept. A 32nd character typed at
            // the end is removed by delete(31, 32), and the rule hint shows each time. With the
            // cursor at the start (as after setText), the last character goes.
            if (temp.length() >= 32) {
                s.delete(editStart > 0 ? editStart - 1 : s.length() - 1, editStart > 0 ? editEnd : s.length());
                int tempSelection = editStart;
                // setText fires this watcher again on the shortened text. Text set with
                // setPassword that is well over the limit therefore loses one character per pass
                // until it is 31 long, with a hint on each pass.
                etName.setText(s);
                etName.setSelection(tempSelection);
                ToastUtils.showText(mContext, R.string.jgm_pwd_rule);
            }
        }
    };

    /**
     * Routes resource titles to tvTitle, not the window title; null or empty titles leave the text
     * unchanged.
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
        // The listener given replaces the dismissing one; with text and listener both null the
        // call does nothing.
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

    @Override
    public void show() {
        super.show();
    }

    /**
     * Runs for both buttons until a caller's listener replaces it.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    public String getPassword() {
        // Returns the raw text with no trimming; an empty field gives an empty string.
        return etName.getText().toString();
    }

    public void setPassword(String password) {
        // Goes through the watcher, so a value of 32 or more characters is shortened as described
        // there.
        etName.setText(password);
    }
}
