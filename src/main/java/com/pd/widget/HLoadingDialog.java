/*
 * Shows a small loading dialog built from the loading_dialog layout, with one text line set by
 * show(CharSequence). Each time the dialog starts, the window wraps its content and gets a
 * dimAmount of 0.3.
 */
package com.pd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.pd.R;

public class HLoadingDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;

    private ViewGroup vgContent;
    private TextView tvLoading;

    public HLoadingDialog(Context context) {
        super(context, R.style.AppDialogStyle);
        this.mContext = context;
        vgContent = (ViewGroup) this.getLayoutInflater().inflate(R.layout.loading_dialog, null);
        tvLoading = (TextView) vgContent.findViewById(R.id.tvLoading);
        this.setContentView(vgContent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.getWindow().getAttributes().dimAmount = 0.3f;
    }

    public void show(CharSequence text) {
        // The text is set before super.show() so it is in place when the window appears; the
        // inherited show() keeps whatever text was last set.
        tvLoading.setText(text);
        super.show();
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

}
