/*
 * Settings screen that shows the name of the current language and opens the password or language
 * screen when the matching row is clicked. It reads the language index once, in onCreate, and it
 * reports resume and pause to the analytics agent.
 */
package com.pd.jlm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;
import com.umeng.analytics.MobclickAgent;

public class SysSetActivity extends BaseActivity {

    private TextView tvLaging;// 语言

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sysset);
        super.onCreate(savedInstanceState);

        setTitleBarText(getString(R.string.set));
        tvLaging = (TextView) findViewById(R.id.tvLaging);
        // Language indexes 0, 1 and 2 map to the lan0, lan1 and lan2 strings; any other value
        // leaves the text view as the layout set it.
        int lang = AppEngine.getInstance().getSetting().getLanguage();
        if (lang == 0) {
            tvLaging.setText(getResources().getString(R.string.lan0));
        } else if (lang == 1) {
            tvLaging.setText(getResources().getString(R.string.lan1));
        } else if (lang == 2) {
            tvLaging.setText(getResources().getString(R.string.lan2));
        }
    }

    /**
     * Dispatches on the clicked view's id; ids other than the two rows do nothing, and a failure
     * to start a screen is only printed.
     */
    public void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.rlSetPwd: // 设置密码
            {
                try {
                    Intent i = new Intent(this, SetPassActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.rlSetLag: // 语言
            {
                try {
                    Intent i = new Intent(this, SetLanguageActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume here paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
