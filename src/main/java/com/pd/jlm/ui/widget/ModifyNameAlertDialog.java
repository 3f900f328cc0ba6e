/*
 * Shows a dialog for editing a name, built from R.layout.modify_name_dialog: a title, a message, a
 * text field limited by mTextWatcher, and two buttons. The constructor inflates and wires every
 * view, so the setters can be called before show(). Both buttons dismiss the dialog through
 * onClick by default. A listener passed to setLeftButton or setRightButton replaces that handler,
 * so it must dismiss the dialog itself if that is wanted. getNickName reads the edited text back.
 */
package com.pd.jlm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;

public class ModifyNameAlertDialog extends Dialog implements View.OnClickListener{
    /**
     * Used to resolve string resources and as the toast context.
     */
    private final Context mContext;

    private ViewGroup vgContent;
    private TextView tvTitle;
    private Button btnLeft;
    private Button btnRight;
    private TextView tvContent;
    private EditText etName;
    /**
     * Limits the name to 11 characters. When an edit leaves the text in temp longer than 11, it
     * shows a toast and deletes the character just before the cursor, or the last one when the
     * cursor is at the start (as after setText). For example, typing a 12th character at the end
     * removes index 11 up to the cursor.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        // The text as handed to beforeTextChanged; afterTextChanged checks its length once the
        // edit is done.
        private CharSequence temp;

        private int editStart ;
        private int editEnd ;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable s) {
            // The selection is read before deleting so the cursor can be put back afterwards.
            editStart = etName.getSelectionStart();

            editEnd = etName.getSelectionEnd();
            if (temp.length() > 11) {
                Utils.showToast(mContext, R.string.home_modify_name);
                s.delete(editStart > 0 ? editStart - 1 : s.length() - 1, editStart > 0 ? editEnd : s.length());
                int tempSelection = editStart;
                etName.setText(s);
                etName.setSelection(tempSelection);
            }

        }
    };

    /**
     * Defaults to the app's dialog theme.
     */
    public ModifyNameAlertDialog(Context context) {
        this(context, R.style.AppDialogStyle);
    }



    public ModifyNameAlertDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        // Runs in the constructor so that every view field is set before any setter or show() is
        // called.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sized again at each start to 90% of the display's shorter side, so it fits in either
        // orientation; e.g. 1080x1920 gives 972 px wide, while the height wraps the content.
        Display dis = getWindow().getWindowManager().getDefaultDisplay();
        int width = dis.getWidth();
        int height = dis.getHeight();
        getWindow().setLayout((int) (Math.min(width, height) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.modify_name_dialog, null);
        setContentView(vgContent);
        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);

        btnLeft = (Button) vgContent.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) vgContent.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
        // Looked up through the dialog rather than vgContent, which works only because
        // setContentView has already run.
        etName = (EditText) findViewById(R.id.etName);
        etName.addTextChangedListener(mTextWatcher);
    }

    /**
     * Resolves the resource and goes through the String overload, so an empty string is ignored
     * there too.
     */
    public void setTitle(int res) {
        setTitle(mContext.getString(res));
    }

    /**
     * A null or empty title keeps the title the layout already has.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);
    }


    public void setMessage(Spanned spanned) {
        if (spanned != null) {
            tvContent.setText(spanned);
        }
    }

    /**
     * Null is ignored, but an empty string clears the message.
     */
    public void setMessage(String text) {
        if (text != null)
            tvContent.setText(text);
    }

    public void setMessage(int resId) {
        setMessage(mContext.getString(resId));
    }

    public void setRightButton(int textId, View.OnClickListener listener) {
        setRightButton(mContext.getString(textId), listener);
    }

    /**
     * Text and listener are each optional: a null text keeps the layout's label and a null
     * listener keeps the default dismiss handler. The button is only ever made visible, never
     * hidden, so if both are null its visibility is left as it was.
     */
    public void setRightButton(String text, View.OnClickListener listener) {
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

    public void setLeftButton(int textId, View.OnClickListener listener) {
        setLeftButton(mContext.getString(textId), listener);
    }

    /**
     * Same rules as setRightButton, applied to the left button.
     */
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
        if (isShow) {
            btnLeft.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Returns the field's text exactly as it stands, untrimmed; "" when nothing was entered.
     */
    public String getNickName(){
        return etName.getText().toString();
    }

    /**
     * setText passes through mTextWatcher like typed input, so the 11-character limit applies here
     * too.
     */
    public void setNickName(String name){
        etName.setText(name);
    }
    @Override
    public void onClick(View view) {
        this.dismiss();
    }


}
