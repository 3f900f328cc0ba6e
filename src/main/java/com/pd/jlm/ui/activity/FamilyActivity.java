/*
 * Lists the family members held in the static list mFamilyMemberListAll, which FamilyFragment owns
 * and this screen reads and edits in place, and lets the user act on a tapped entry through menu
 * and confirm dialogs. Each action sends a request through AppEngine's protocol send util. The
 * reply comes back through onProtocolMsg and is posted to mHandler, which updates the shared list,
 * rebuilds the adapter or closes the screen. The fields id and nickName carry the tapped position
 * and the entered name from the dialog to the reply, so they must be set before the request is
 * sent. Changing the avatar goes through the gallery picker and onActivityResult.
 */
package com.pd.jlm.ui.activity;

import static com.pd.jlm.ui.fragment.FamilyFragment.mFamilyMemberListAll;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.FamilyMember;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.ui.widget.HAlertDialog;
import com.pd.jlm.ui.widget.MemberMenuDialog;
import com.pd.jlm.ui.widget.ModifyNameAlertDialog;
import com.pd.jlm.util.D5FileUtil;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class FamilyActivity extends BaseActivity implements OnClickListener {

	private FamilyItemAdapter mFamilyMemberAdapter;
	private ListView mListView;
	private DisplayImageOptions	options;
	private String nickName;
	private int id;
	private String mFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_family);
		super.onCreate(savedInstanceState);
		setTitleBarText(getString(R.string.familys));
		// The plus button opens AddFamilyMemberActivity, and any exception from startActivity is
		// swallowed.
		setRightButton(R.drawable.bg_plus, new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(FamilyActivity.this, AddFamilyMemberActivity.class));
				} catch (Exception e) {
				}
			}
		});
		init();
	}

	@Override
	public void onProtocolMsg(int action, JSONObject json) {
		// The protocol action becomes msg.what and the JSON becomes msg.obj. The handler runs them
		// on the thread that built mHandler, which is the thread that created the activity.
		mHandler.sendMessage(mHandler.obtainMessage(action, json));
	}

	// Status "111" marks a successful protocol response
	@SuppressLint("HandlerLeak")
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										// Every case compares "status" with Protocol.PROTOCOL_OK.
										// On failure it shows the text RecodeUtil gives for the
										// numeric status plus "phone_model". A missing key or a
										// non-numeric status throws, and the catch below only logs
										// it.
										try {
											int action = msg.what;
											JSONObject json = (JSONObject) msg.obj;
											switch(action) {
												// 删除家庭成员
												case Protocol.del_family_member: {
													// Removes the entry at id, the position last tapped
													// in the list. The toast and finish() below run
													// whether or not the delete succeeded.
													if(json.getString("status").equals(Protocol.PROTOCOL_OK)) {
														mFamilyMemberListAll.remove(id);
														mFamilyMemberAdapter.notifyDataSetChanged();
													}
													Utils.showToast(FamilyActivity.this, RecodeUtil.getStringByCode(FamilyActivity.this, Integer.parseInt(json.getString("status")), json.getString("phone_model")));
													finish();
													break;
												}
												case Protocol.modify_head: {
													// On success the new file name goes to
													// HomeActivity.USER_HEAD. The same JSON is forwarded
													// to HomeActivity if D5ActivityManager still holds
													// it, and the name is written onto the entry at id.
													// init() then rebuilds the list so the new avatar
													// loads.
													if(json.getString("status").equals(Protocol.PROTOCOL_OK)) {
														Utils.showToast(FamilyActivity.this, R.string.my_center_head_succ);
														String filename = json.getString("filename");
														HomeActivity.USER_HEAD = filename;
														HomeActivity ha = (HomeActivity) D5ActivityManager.getInstance().getActivity(HomeActivity.class.getName());
														if(ha != null) {
															ha.onProtocolMsg(Protocol.modify_head, json);
														}
														mFamilyMemberListAll.get(id).setUser_head(filename);
														init();
													} else {
														Utils.showToast(FamilyActivity.this, RecodeUtil.getStringByCode(FamilyActivity.this, Integer.parseInt(json.getString("status")), json.getString("phone_model")));
													}
													break;
												}
												case Protocol.modify_nickname: {
													// Uses the nickName field set when the rename was
													// sent. If a second rename is sent before this
													// reply, the later name and position are the ones
													// applied.
													if(json.getString("status").equals(Protocol.PROTOCOL_OK)) {
														Utils.showToast(getApplicationContext(), R.string.fm_nickname_succ);
														mFamilyMemberListAll.get(id).setNickname(nickName);
														init();
													} else {
														Utils.showToast(FamilyActivity.this, RecodeUtil.getStringByCode(FamilyActivity.this, Integer.parseInt(json.getString("status")), json.getString("phone_model")));
													}
													break;
												}
												case Protocol.disband_family: {
													// Disbanding and quitting, handled in the next case,
													// both close this screen only on success. A failure
													// leaves it open with an error toast.
													if(json.getString("status").equals(Protocol.PROTOCOL_OK)) {
														Utils.showToast(FamilyActivity.this, R.string.action_succ);
														finish();
													} else {
														Utils.showToast(FamilyActivity.this, RecodeUtil.getStringByCode(FamilyActivity.this, Integer.parseInt(json.getString("status")), json.getString("phone_model")));
													}
													break;
												}
												case Protocol.quit_family: {
													if(json.getString("status").equals(Protocol.PROTOCOL_OK)) {
														Utils.showToast(FamilyActivity.this, R.string.action_succ);
														finish();
													} else {
														Utils.showToast(FamilyActivity.this, RecodeUtil.getStringByCode(FamilyActivity.this, Integer.parseInt(json.getString("status")), json.getString("phone_model")));
													}
													break;
												}
												default:
													break;
											}
										} catch (Exception e) {
											Utils.debug(e.getMessage());
											e.printStackTrace();
										}
									}
								};

	private void init() {
		// Builds the avatar options: default head while loading, RGB_565 bitmaps, memory and disc
		// caching, and rounded corners of radius 180. A fresh adapter and click listener are set
		// on each call, so calling init() again redraws every row from the shared list.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defult_head).delayBeforeLoading(0).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(180)).build();
		mListView = (ListView) findViewById(R.id.listView);
		mFamilyMemberAdapter = new FamilyItemAdapter();
		mListView.setAdapter(mFamilyMemberAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				FamilyMember fm = mFamilyMemberListAll.get(position);
				// id is recorded before any dialog opens because the reply handler reads it later
				// to find the entry to change.
				id = position;
				// "is_show_me" marks the entry of the logged-in user
				if(HomeActivity.ACCOUNT_TYPE == 0) {
					if(fm.getUser_id().equals("is_show_me")) {
						showMainAccountDialog(AppEngine.getInstance().getSetting().getPhoneNum());
					} else {
						showDeleteMemberDialog(fm.getUser_id(), fm.getPhone());
					}
				} else {
					if(fm.getUser_id().equals("is_show_me")) {
						showMemberExitDialog(AppEngine.getInstance().getSetting().getPhoneNum());
					} else {
						showModifyNameDialog(fm.getUser_id(), fm.getPhone());
					}
				}
			}
		});
	}

	/**
	 * Reads mFamilyMemberListAll directly instead of a copy, so notifyDataSetChanged shows
	 * in-place edits. Item ids are just positions.
	 */
	private class FamilyItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFamilyMemberListAll.size();
		}

		@Override
		public Object getItem(int position) {
			return mFamilyMemberListAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FamilyMember item = mFamilyMemberListAll.get(position);
			// A new row is inflated on every call and convertView is never reused. Inflation uses
			// the application context from AppEngine.
			View view = LayoutInflater.from(AppEngine.getInstance().getContext()).inflate(R.layout.family_list_more, parent, false);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			ImageView ivNamePic = (ImageView) view.findViewById(R.id.ivNamePic);
			// Entries of type 0 show their nickname in orange via an HTML font tag and make
			// ivNamePic visible.
			if(item.getType() == 0) {
				tvName.setText(Html.fromHtml("<font color=\"#ef6c00\">" + item.getNickname() + "</font>"));
				ivNamePic.setVisibility(View.VISIBLE);
			} else {
				String nickName = item.getNickname();
				// When the nickname is just the phone number, the text up to the first "-" is
				// dropped, so "12-345" shows as "345". With no "-", indexOf gives -1 and
				// substring(0) leaves it unchanged.
				if(nickName.equals(item.getPhone())) {
					nickName = nickName.substring(nickName.indexOf("-") + 1);
				}
				tvName.setText(nickName);
			}
			ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);
			// A stored head name is appended to the server file URL and loaded with the rounded
			// options. An empty name shows the default head directly.
			if(!TextUtils.isEmpty(item.getUser_head())) {
				String imgUrl = RestClient.getServerFileUrl() + item.getUser_head();
				ImageLoader.getInstance().displayImage(imgUrl, ivHead, options);
			} else {
				ivHead.setImageResource(R.drawable.defult_head);
			}
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking: onResume here is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*********************************************************************
	 * 主账号菜单Dialog
	 ********************************************************************/
	private void showMainAccountDialog(String phone) {
		// Menu for the user's own entry when the account type is 0. Row 0 shows the phone, row 1
		// opens the gallery picker under RESULT_LOAD_IMAGE, and row 2 asks to confirm disbanding.
		// Every choice dismisses the menu.
		final MemberMenuDialog dialog = new MemberMenuDialog(FamilyActivity.this);
		dialog.setMenu0(phone);
		dialog.setMenu1(R.string.modify_head);
		dialog.setMenu2(R.string.disband_familys);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMenu1Onclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.setMenu2Onclick(new OnClickListener() {
			public void onClick(View v) {
				sureDisbandDialog();
				dialog.dismiss();
			}
		});
		dialog.setCanclOnclick(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Only the right button sends disbandFamily. The reply is handled by the disband_family case
	 * in mHandler.
	 */
	private void sureDisbandDialog() {
		final HAlertDialog dialog = new HAlertDialog(FamilyActivity.this);
		dialog.setMessage(R.string.home_disbind_tips);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setLeftButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.home_disbind, new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppEngine.getInstance().getProtocolSendUtil().disbandFamily();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*********************************************************************
	 * 设置删除成员的Dialog
	 ********************************************************************/
	private void showDeleteMemberDialog(String memberId, String phone) {
		// Menu for another member when the account type is 0: row 1 renames them, row 2 asks to
		// confirm deletion. memberId is captured by the listeners, so it must stay effectively
		// final.
		final MemberMenuDialog dialog = new MemberMenuDialog(FamilyActivity.this);
		dialog.setMenu0(phone);
		dialog.setMenu1(R.string.fm_modify_name);
		dialog.setMenu2(R.string.delete_members);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMenu1Onclick(new OnClickListener() {
			public void onClick(View v) {
				final ModifyNameAlertDialog emDialog = new ModifyNameAlertDialog(FamilyActivity.this);
				emDialog.setMessage(R.string.fm_modify_name);
				emDialog.setRightButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						emDialog.dismiss();
						// nickName is stored in the field before sending so the modify_nickname
						// reply can apply it. Empty input sends nothing.
						nickName = emDialog.getNickName();
						if(!nickName.isEmpty()) {
							AppEngine.getInstance().getProtocolSendUtil().modifyNickname(nickName, memberId);
						}
					}
				});
				emDialog.show();
				dialog.dismiss();
			}
		});
		dialog.setMenu2Onclick(new OnClickListener() {
			public void onClick(View v) {
				sureDeleteDialog(memberId);
				dialog.dismiss();
			}
		});
		dialog.setCanclOnclick(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Only the OK button sends delFamilyMember for memberId. The reply is handled by the
	 * del_family_member case, which removes the entry at id.
	 */
	private void sureDeleteDialog(final String memberId) {
		final HAlertDialog dialog = new HAlertDialog(FamilyActivity.this);
		dialog.setMessage(R.string.home_del_tips);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setLeftButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppEngine.getInstance().getProtocolSendUtil().delFamilyMember(memberId);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*********************************************************************
	 * 普通会员退出联家庭Dialog
	 ********************************************************************/
	private void showMemberExitDialog(String phone) {
		// Menu for the user's own entry when the account type is not 0. It matches the
		// main-account menu except that row 2 asks to confirm leaving the family.
		final MemberMenuDialog dialog = new MemberMenuDialog(FamilyActivity.this);
		dialog.setMenu0(phone);
		dialog.setMenu1(R.string.modify_head);
		dialog.setMenu2(R.string.quite_familys);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMenu1Onclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.setMenu2Onclick(new OnClickListener() {
			public void onClick(View v) {
				sureMemberExitDialog();
				dialog.dismiss();
			}
		});
		dialog.setCanclOnclick(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void sureMemberExitDialog() {
		final HAlertDialog dialog = new HAlertDialog(FamilyActivity.this);
		dialog.setMessage(R.string.home_quit_tips);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setLeftButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loop keeps the user id of the last entry whose type is 0. If no entry has
				// type 0, primaryId stays empty and is sent as is.
				String primaryId = "";
				for(FamilyMember fm : mFamilyMemberListAll) {
					if(fm.getType() == 0) {
						primaryId = fm.getUser_id();
					}
				}
				AppEngine.getInstance().getProtocolSendUtil().quitFamily(primaryId);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*********************************************************************
	 * 修改头像Dialog
	 ********************************************************************/
	private void modifyHeadDialog(String phone) {
		// Menu with only the avatar choice. Row 2 is hidden and its listener just dismisses.
		final MemberMenuDialog dialog = new MemberMenuDialog(FamilyActivity.this);
		dialog.setMenu0(phone);
		dialog.setMenu1(R.string.modify_head);
		dialog.setCanceledOnTouchOutside(true);
		dialog.hideMenu2(true);
		dialog.setMenu1Onclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.setMenu2Onclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanclOnclick(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*********************************************************************
	 * 修改名称Dialog
	 ********************************************************************/
	private void showModifyNameDialog(String memberId, String phone) {
		// Menu for another member when the account type is not 0: only row 1, rename, is offered.
		// It sends modifyNickname the same way as the delete-member menu.
		final MemberMenuDialog dialog = new MemberMenuDialog(FamilyActivity.this);
		dialog.setMenu0(phone);
		dialog.setMenu1(R.string.fm_modify_name);
		dialog.setCanceledOnTouchOutside(true);
		dialog.hideMenu2(true);
		dialog.setMenu1Onclick(new OnClickListener() {
			public void onClick(View v) {
				final ModifyNameAlertDialog emDialog = new ModifyNameAlertDialog(FamilyActivity.this);
				emDialog.setMessage(R.string.fm_modify_name);
				emDialog.setRightButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						emDialog.dismiss();
						nickName = emDialog.getNickName();
						if(!nickName.isEmpty()) {
							AppEngine.getInstance().getProtocolSendUtil().modifyNickname(nickName, memberId);
						}
					}
				});
				emDialog.show();
				dialog.dismiss();
			}
		});
		dialog.setCanclOnclick(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Request code shared by every gallery-picker row. onActivityResult only handles results
	 * tagged with it.
	 */
	private int	RESULT_LOAD_IMAGE	= 1002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and a null intent are all ignored. The picked Uri
		// is then queried for its MediaStore DATA column to get a file path.
		if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// An empty cursor or one without the column gives no path, and the pick is ignored.
			boolean found = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if(!TextUtils.isEmpty(picturePath)) {
				// The file is copied via D5FileUtil under its own name. Only if the copy reports
				// success does modifyHead send the path built from the external storage root,
				// "/D5Home/" and that name, with the app version number. For example, if
				// getNameByPath gives "a.jpg", the path ends in "/D5Home/a.jpg".
				String fileName = Utils.getNameByPath(picturePath);
				boolean flag = D5FileUtil.copyFileAndRename(picturePath, Utils.getNameByPath(picturePath));
				if(flag) {
					File sdCard = Environment.getExternalStorageDirectory();
					mFileName = fileName;
					int ver = Utils.getVersionNum(FamilyActivity.this);
					AppEngine.getInstance().getProtocolSendUtil().modifyHead(sdCard.getPath() + "/D5Home/" + fileName, ver);
				}
			}
		}
	}
}
