/*
 * Builds the "more" menu screen: onCreateView inflates fragment_manage, makes this fragment the
 * click listener of seven rows, marks the update row when HomeActivity.VERSION_URL is non-empty,
 * and shows the version text. onClick dispatches on the view id: five rows each start one activity
 * inside a try that prints and swallows any exception. The update row opens a confirm dialog whose
 * right button opens the version URL. The logout row confirms, then clears the stored phone
 * number, opens code login and finishes the tracked HomeActivity. Version data comes from static
 * HomeActivity fields; the fragment keeps no state of its own.
 */
package com.pd.jlm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.ui.activity.AboutActivity;
import com.pd.jlm.ui.activity.FeedbackActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoginByCodeActivity;
import com.pd.jlm.ui.activity.PhotoActivity;
import com.pd.jlm.ui.activity.SysMessageActivity;
import com.pd.jlm.ui.activity.SysSetActivity;
import com.pd.jlm.ui.widget.HAlertDialog;

import java.lang.reflect.Field;

/**
 * 首页->更多
 */
public class ManageFragment extends Fragment implements OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a restored fragment gets a bundle here; its entry under the support library's
		// fragment-state key is replaced with null.
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		// The same fragment instance is kept across activity re-creation instead of being rebuilt.
		setRetainInstance(true);
		View contextView = inflater.inflate(R.layout.fragment_manage, container, false);
		contextView.findViewById(R.id.rlMessage).setOnClickListener(this);
		contextView.findViewById(R.id.rlPhoto).setOnClickListener(this);
		contextView.findViewById(R.id.rlSet).setOnClickListener(this);
		contextView.findViewById(R.id.rlLogout).setOnClickListener(this);
		contextView.findViewById(R.id.rlUpdate).setOnClickListener(this);
		contextView.findViewById(R.id.rlFeedback).setOnClickListener(this);
		contextView.findViewById(R.id.rlAbout).setOnClickListener(this);
		// 显示新版本提示
		if (!TextUtils.isEmpty(HomeActivity.VERSION_URL)) {
			((TextView)contextView.findViewById(R.id.tvVerTip)).setText(R.string.update_new_tips);
		}
		TextView tvVersion = (TextView)contextView.findViewById(R.id.tvVersion);
		tvVersion.setText(Utils.getVersionText(getActivity()));
		
		return contextView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMessage:
			try {
				getActivity().startActivity(new Intent(getActivity(), SysMessageActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rlPhoto:
			try {
				getActivity().startActivity(new Intent(getActivity(), PhotoActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.rlSet:
			try {
				getActivity().startActivity(new Intent(getActivity(), SysSetActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.rlUpdate:
			// 点击版本更新
			if (!TextUtils.isEmpty(HomeActivity.VERSION_URL)) {
				// Reached only when a version URL is set, so with no URL this row does nothing;
				// the title joins the new_ver string with VERSION_CODE.
				final HAlertDialog dialog = new HAlertDialog(getActivity());
				dialog.setMessage(HomeActivity.VERSION_TIP);
				dialog.setTitle(getResources().getString(R.string.new_ver) + HomeActivity.VERSION_CODE);
				dialog.setLeftButton(R.string.cancel, new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setRightButton(R.string.update, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both dialog buttons get caller listeners, so the dialog closes only
						// through these explicit dismiss calls.
						Utils.openWebUrl(getActivity(), HomeActivity.VERSION_URL);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.rlFeedback:
			try {
				getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rlAbout:
			try {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rlLogout:
			// The try covers only building and showing the dialog; the button listeners run later,
			// outside it.
			try {
				final HAlertDialog dialog = new HAlertDialog(getActivity());
				dialog.setMessage(R.string.loginout);
				dialog.setLeftButton(R.string.cancel, new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setRightButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The stored phone number is cleared to an empty string before the login
						// screen starts.
						AppEngine.getInstance().getSetting().setPhoneNum("");
						getActivity().startActivity(new Intent(getActivity(), LoginByCodeActivity.class));
						// The lookup is by class name and may return null when no HomeActivity is
						// registered, hence the check.
						HomeActivity ha = (HomeActivity) D5ActivityManager.getInstance().getActivity(HomeActivity.class.getName());
						if (ha != null) {
							ha.finish();
						}
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	
	private void openWeb(String url, String mTitle) {
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field is rethrown unchecked, so detaching then fails with
            // a RuntimeException.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
		
	}
}
