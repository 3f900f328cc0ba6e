/*
 * A static information screen that fills its version line once, in onCreate.
 */
package com.pd.jlm.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;

/**
 * About screen: the app name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in first, so BaseActivity finds the title bar.
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		setTitleBarText(getString(R.string.lbl_about));
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		// The version name and code fill the string's two placeholders; if the lookup fails they
		// show as an empty name and 0.
		tvVersion.setText(getString(R.string.about_version, Utils.getVersionText(this),
				Utils.getVersionNum(this)));
	}
}
