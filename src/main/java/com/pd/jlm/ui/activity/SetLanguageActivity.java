/*
 * Lets the user pick one of three language options, marking the chosen row with a check image. On
 * confirm it saves the choice and switches the resources' locale before going back to the home
 * screen. onCreate loads the saved setting into status and marks its row. Row clicks only record a
 * pending choice in status1. The confirm button applies a change only when status1 differs from
 * status.
 */
package com.pd.jlm.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class SetLanguageActivity extends BaseActivity {
	private ImageView img0, img1, img2;
	/**
	 * 100 means no row has been tapped since the screen opened, so confirming in that state just
	 * closes the screen.
	 */
	private int status1 = 100;// 当前选中
	/**
	 * Holds the setting as loaded in onCreate; a saved value other than 0, 1 or 2 marks no row and
	 * leaves this at 0.
	 */
	private int status;
	private int lang;
	private Configuration config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_language);
		super.onCreate(savedInstanceState);
		img0 = (ImageView) findViewById(R.id.ivLan0);
		img1 = (ImageView) findViewById(R.id.ivLan1);
		img2 = (ImageView) findViewById(R.id.ivLan2);
		lang = AppEngine.getInstance().getSetting().getLanguage();
		if (lang == 0) {
			img0.setVisibility(View.VISIBLE);
			status = 0;
		} else if (lang == 1) {
			img1.setVisibility(View.VISIBLE);
			status = 1;
		} else if (lang == 2) {
			img2.setVisibility(View.VISIBLE);
			status = 2;
		}
	}

	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight: {
			if (status1 == 100) {
				this.finish();
			} else if (status1 == status) {
				this.finish();
			} else {
				config = getBaseContext().getResources().getConfiguration();
				DisplayMetrics dm = getBaseContext().getResources()
						.getDisplayMetrics();
				// Choice 0 follows the device default: a default language ending in "zh" maps to
				// Chinese, one ending in "en" to English, and any other leaves the configuration's
				// current locale unchanged.
				if (status1 == 0) {
					AppEngine.getInstance().getSetting().setLanguage(0);
					if (Locale.getDefault().getLanguage()
							.endsWith("zh")) {
						config.locale = Locale.CHINESE;
					} else if (Locale.getDefault().getLanguage()
							.endsWith("en")) {
						config.locale = Locale.ENGLISH;
					}
				} else if (status1 == 1) {
					AppEngine.getInstance().getSetting().setLanguage(1);
					config.locale = Locale.CHINESE;
				} else if (status1 == 2) {
					AppEngine.getInstance().getSetting().setLanguage(2);
					config.locale = Locale.ENGLISH;
				}
				// Writing the edited configuration into the base context's resources makes later
				// resource lookups use the new locale; HomeActivity is then started with CLEAR_TOP
				// so activities above an existing home instance are closed.
				getBaseContext().getResources().updateConfiguration(config, dm);
				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
			break;
		case R.id.rlLan0:
			// Each row click shows only its own check image and records the pending choice;
			// nothing is saved until the confirm button.
			img0.setVisibility(View.VISIBLE);
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			status1 = 0;
			break;

		case R.id.rlLan1:
			img0.setVisibility(View.GONE);
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.GONE);
			status1 = 1;
			break;

		case R.id.rlLan2:
			img2.setVisibility(View.VISIBLE);
			img1.setVisibility(View.GONE);
			img0.setVisibility(View.GONE);
			status1 = 2;
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
