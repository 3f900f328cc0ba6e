/*
 * Loading dialog from loading_dialog: show(text) sets the label and then shows the dialog. On
 * start the window wraps its content and the attribute dim amount is set to 0.3.
 */
package com.pd.jlm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pd.jlm.R;

/**
 * 进度条
 */
public class HLoadingDialog extends Dialog implements View.OnClickListener{

    private final Context mContext;
    private ViewGroup vgContent;
    private TextView tvLoading;

    public HLoadingDialog(Context context) {
        super(context, R.style.AppDialogStyle);
        mContext = context;
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.loading_dialog, null);
        tvLoading = (TextView) vgContent.findViewById(R.id.tvLoading);
        setContentView(vgContent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.3f;
    }

    public void show(CharSequence loadingText) {
        tvLoading.setText(loadingText);
        // The inherited no-argument show() still works and keeps whatever label was last set.
        super.show();
    }

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
