/*
 * Shows a dialog that edits a nickname, with a title, a message, an EditText capped by a
 * TextWatcher, and two buttons. The constructor inflates modify_name_dialog and wires the views,
 * so the setters and getNickName can be used right away. By default both buttons only dismiss the
 * dialog. A listener passed to setLeftButton or setRightButton replaces that, and the caller's
 * listener then decides whether the dialog closes. onStart sets the width to 90% of the shorter
 * display side on each start.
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

public class ModifyNameAlertDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;

    private ViewGroup vgContent;
    private TextView tvTitle, tvContent;
    private Button btnLeft, btnRight;
    private EditText etName;

    public ModifyNameAlertDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }

    public ModifyNameAlertDialog(Context context, int theme) {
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
        vgContent = (ViewGroup) inflater.inflate(R.layout.modify_name_dialog, null);
        this.setContentView(vgContent);
        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);
        btnLeft = (Button) vgContent.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) vgContent.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
        // This lookup goes through the dialog rather than vgContent, so it needs setContentView to
        // have run first, as it has above.
        etName = (EditText) findViewById(R.id.etName);
        // mTextWatcher is already set, since field initializers run before the constructor body
        // calls initView; attaching here also means setNickName passes through the cap.
        etName.addTextChangedListener(mTextWatcher);

    }

    // Limits the nickname to 11 characters and shows a hint when the limit is reached
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            // For an EditText the sequence passed here is its editable buffer itself, so the
            // length checks in afterTextChanged read the text after the edit.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etName.getSelectionStart();
            editEnd = etName.getSelectionEnd();
            if (temp.length() > 11) {
                // Removes the character just before the cursor, through to the selection end, or
                // the last one when the cursor is at the start (as after setText). A 12th
                // character typed at the end leaves the cursor at 12, and delete(11, 12) drops it.
                s.delete(editStart > 0 ? editStart - 1 : s.length() - 1, editStart > 0 ? editEnd : s.length());
                int tempSelection = editStart;
                // setText runs this watcher again on the trimmed text; at 11 characters that pass
                // deletes nothing.
                etName.setText(s);
                etName.setSelection(tempSelection);
            }
            // The hint shows whenever the text is exactly 11 characters, so setNickName with an
            // 11-character name also shows it.
            if (temp.length() == 11) {
                ToastUtils.showText(mContext, R.string.home_modify_name);
            }
        }
    };

    /**
     * Routes resource titles to tvTitle rather than the window title; null or empty titles are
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
        // The given listener replaces the dismissing one from initView. If both arguments are null
        // the call changes nothing, and this method never hides the button.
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
     * Shared by both buttons until setLeftButton or setRightButton installs another listener.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    public String getNickName() {
        // Returns the text as typed, with no trimming of spaces; an empty field gives an empty
        // string.
        return etName.getText().toString();
    }

    public void setNickName(String name) {
        etName.setText(name);
    }
}
