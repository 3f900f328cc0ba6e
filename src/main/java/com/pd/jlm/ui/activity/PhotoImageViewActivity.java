/*
 * Pages full-screen through the photo list passed by PhotoActivity, starting at the passed
 * position. PhotoImageViewController sets up the pager and reports the current page's bitmap, path
 * and id. The right button opens SavePhotoPopupWindow, whose listener either saves the current
 * bitmap to a file or asks to confirm deleting the current image. Delete replies come through
 * onProtocolMsg into mHandler. On success it tells a registered PhotoActivity to reload through
 * msg_update_images and then finishes.
 */
package com.pd.jlm.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.controller.PhotoImageViewController;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.PhotoItem;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.ui.widget.HAlertDialog;
import com.pd.jlm.ui.widget.PhotoImageViewPager;
import com.pd.jlm.ui.widget.SavePhotoPopupWindow;
import com.pd.jlm.util.FileUtils;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoImageViewActivity extends BaseActivity {
	private String fileName;
	private String id;
	private PhotoImageViewPager mViewPager;
	private SavePhotoPopupWindow sPhoto;
	private View mRootView;
	
	private int position;
	private List<PhotoItem> mImageList;
	
	/**
	 * Shared by the popup's buttons, and dismisses the popup before acting. sPhoto is always set
	 * by the ivRight tap before any of these clicks.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			sPhoto.dismiss();
			switch (v.getId()) {
			case R.id.btnSave:
				try {
					// Both the bitmap and the path come from the controller's current page at
					// click time.
					Bitmap bitmap = PhotoImageViewController.getController().getCurrentBitmap();
					String path = PhotoImageViewController.getController().getCurrentImageUri();
					if (bitmap == null) {
						Utils.showToast(getApplicationContext(), "d is null");
						break;
					}
						
					// 保存到本地
	    			FileUtils.saveBitmap2File(bitmap, path);
	    			Toast.makeText(PhotoImageViewActivity.this, R.string.save_succ, Toast.LENGTH_SHORT)
					.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PhotoImageViewActivity.this, R.string.caozuo_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnShare:
				final HAlertDialog dialog = new HAlertDialog(PhotoImageViewActivity.this);
				dialog.setMessage(R.string.del_img);
				dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setRightButton(R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletes the page now on screen, using the controller's id rather than
						// the id extra.
						AppEngine.getInstance().getProtocolSendUtil().delPhoto(PhotoImageViewController.getController().getCurrentImageId());
						dialog.dismiss();
					}
				});
				dialog.show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_imageview);
		init();
	}

	private void init() {

		fileName = getIntent().getStringExtra("fileName");
		id = getIntent().getStringExtra("id");
		position = getIntent().getIntExtra("position", 0);
		// These extras are written by PhotoActivity.intoSingleImageView.
		mImageList = (List<PhotoItem>)getIntent().getSerializableExtra("imageList");
		
		// A missing id is replaced with a fixed fallback before it is handed to the popup.
		if (TextUtils.isEmpty(id)) {
			id = "123456";
		}
		
		// fileName is used only as this gate. Without it, the pager and both buttons are never set
		// up.
		if (!TextUtils.isEmpty(fileName)) {
			initView();
			initData();
		}
	}

	private void initData() {
		PhotoImageViewController.getController().setupViewPager(mViewPager, position, mImageList);
	}

	private void initView() {
		mRootView = getWindow().getDecorView();
		mViewPager = (PhotoImageViewPager) findViewById(R.id.viewpager);
		// Keeps three pages on each side of the current one built.
		mViewPager.setOffscreenPageLimit(3);
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final Activity activity=this;
		findViewById(R.id.ivRight).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and kept in sPhoto so the listener can dismiss
				// it.
				sPhoto = new SavePhotoPopupWindow(activity, onItemClickListener, id);
				sPhoto.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int action = msg.what;
				JSONObject json = (JSONObject) msg.obj;
				switch (action) {
				// photo deleted
				case Protocol.del_family_images:
					try {
						if (json.getString("status").equals(Protocol.PROTOCOL_OK)) {
							Utils.showToast(PhotoImageViewActivity.this, getResources().getString(R.string.delete_ok));
							JSONObject resultJson = new JSONObject();
							// PhotoActivity reloads only if this status, read as a string, equals
							// Protocol.PROTOCOL_OK.
							resultJson.put("status", 111);
							PhotoActivity act = (PhotoActivity)D5ActivityManager.getInstance().getActivity(PhotoActivity.class.getName());
							// D5ActivityManager finds the activity by class name. If none is
							// registered, no list is reloaded.
							if (act != null) {
								// tell the photo list to reload
								act.onProtocolMsg(Protocol.msg_update_images, resultJson);
							}
							// Finishes whether or not the list screen was notified.
							PhotoImageViewActivity.this.finish();
						} else {
							Utils.showToast(PhotoImageViewActivity.this, RecodeUtil.getStringByCode(PhotoImageViewActivity.this, Integer.parseInt(json.getString("status")), ""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// The outer catch also takes non-JSON failures such as parseInt on a non-numeric
				// status, and only prints them.
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onProtocolMsg(int action, JSONObject json) {
		mHandler.sendMessage(mHandler.obtainMessage(action, json));
	}
	
}
