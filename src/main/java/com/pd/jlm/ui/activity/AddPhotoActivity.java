/*
 * Lets the user choose photos and upload them one by one as a single message. mItemList holds the
 * chosen paths followed by a "+" entry that opens the album, and setPhotoSelect replaces the
 * paths. Confirm compresses photo p to a file under /D5Home/ on external storage and sends it with
 * the total count and its sequence number. Each OK reply, routed through onProtocolMsg and
 * mHandler, advances p and sends the next photo with the returned message_id, so uploads run
 * strictly in turn. After the last one, PhotoActivity is told to update if it is open, and the
 * screen closes; a failed reply stops the run.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.util.D5FileUtil;
import com.pd.jlm.util.ImageUtil;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddPhotoActivity extends BaseActivity {

	private ItemAdapter mItemAdapter;
	private GridView gridView;
	/**
	 * Always ends with the "+" entry, so it holds size minus one photos.
	 */
	private List<String> mItemList = new ArrayList<String>();
	private int totalNum;// 图片个数
	private String title;
	/**
	 * num is the sequence number of the latest upload and p the index of the photo in flight;
	 * mFilePath names the compressed copy, deleted when its upload is refused.
	 */
	private int num = 0;
	private int p = 0;
	private String mFilePath;
	/**
	 * message_id is the id sent with the current upload; messageId is the one from the latest
	 * reply.
	 */
	private String message_id;
	private String messageId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_photo);
		super.onCreate(savedInstanceState);
		setTitleBarText(getString(R.string.photo_add));
		initView();
		init();
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridView);
		mItemAdapter = new ItemAdapter();
		gridView.setAdapter(mItemAdapter);
	}

	private void init() {
		// Starts with only the "+" entry, which opens the album.
		mItemList.add("+");
		mItemAdapter.notifyDataSetChanged();
	}

	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			finish();
			break;
		case R.id.btnRight:// 确定
		    // A list holding only "+" means nothing was chosen, so no upload starts.
		    if(mItemList.size() == 1 && mItemList.get(0).equals("+")){
		    	Utils.showToast(getApplicationContext(), R.string.photo_no);
		    }else{
		    	showLoadingDialog(AddPhotoActivity.this, R.string.loading_tip);
				// Three photos plus "+" give size 4 and totalNum 3.
				totalNum = mItemList.size()-1;
				// Each run starts over from the first photo, also after a run that stopped partway.
				num = 0;
				p = 0;
				messageId = "";
				// The first upload carries an empty message id; later ones carry the id from the
				// previous reply.
				toUploadImage(messageId,0);
		    }
			break;
		}
	}
	
	private void toUploadImage(String messageId,int p) {
		String path= mItemList.get(p) ; //上传时候 赋值路径
		String filename = Utils.getNameByPath(path);
		File sdCard = Environment.getExternalStorageDirectory();
		// The compressed copy keeps the photo's file name and goes into the D5Home folder on
		// external storage; this copy is what gets uploaded.
		mFilePath = sdCard.getPath() + "/D5Home/" + filename;
		message_id = messageId;
		Bitmap bitmap = ImageUtil.loadImageFromSDCardByPath(path, 1);		
		if (bitmap != null) {
			ImageUtil.compressImage(bitmap, 1080L, mFilePath, 200);
			// Raised before sending, so with three photos the uploads go out as 1 of 3, 2 of 3 and
			// 3 of 3.
			num++;
			Log.e("1234567890", filename+"--------"+p);
			// The reply comes back as Protocol.add_family_images.
			AppEngine.getInstance().getProtocolSendUtil().addFamilyImage(" ", mFilePath, message_id, totalNum, num);
		} else {
			// A photo that cannot be read stops the run, as a refused upload does.
			Utils.showToast(AddPhotoActivity.this, R.string.upload_file_failed);
			removeLoadingdialog();
		}
	}
	
	/**
	 * An empty list leaves the current selection; otherwise the paths are replaced and "+" is
	 * appended again.
	 */
	public void setPhotoSelect(List<String> list) {
		if (list.size() > 0) {
			mItemList.clear();
			mItemList.addAll(list);
			mItemList.add("+");
			mItemAdapter.notifyDataSetChanged();
		}
	}
	
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String item = mItemList.get(position);
			// A fresh view is inflated for every position; convertView is not reused.
			View view = LayoutInflater.from(AppEngine.getInstance().getContext()).inflate(R.layout.addphoto_list_item, parent, false);
			if (item.equals("+")) {
				((ImageView)view.findViewById(R.id.ivImg)).setImageResource(R.drawable.bg_addphoto);
				RelativeLayout rlItem = ((RelativeLayout)view.findViewById(R.id.rlItem));
				rlItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Any exception from starting the album is caught and ignored.
						try {
							startActivity(new Intent(AddPhotoActivity.this, PhotoAlbumActivity.class));
						} catch (Exception e) { }
					}
				});
			}else{
				ImageView ivImg = ((ImageView)view.findViewById(R.id.ivImg));
				// When the thumbnail cannot be loaded, the layout's default image stays.
				Bitmap bitmap = ImageUtil.loadImageFromSDCardByPath(item, 4);
				if (bitmap != null) 
				ivImg.setImageBitmap(bitmap);
			}
			return view;
		}
	}

	@Override
	public void onProtocolMsg(int action, JSONObject jo) {
		mHandler.sendMessage(mHandler.obtainMessage(action, jo));
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			JSONObject jo = (JSONObject) msg.obj;
			switch (action) {
			case Protocol.add_family_images:
				try {
					if (jo.getString("status").equals(Protocol.PROTOCOL_OK)) {
					// With three photos and size 4, the checks run 4 > 2 and 4 > 3, sending photos
					// 1 and 2; after the third reply, 4 > 4 fails and the run ends.
					p++;
					// The value is discarded, but a reply without "filename" throws JSONException,
					// which skips the rest of this case.
					jo.getString("filename");
					messageId = jo.getString("message_id");
					if(mItemList.size() > p+1){
						toUploadImage(messageId,p);
					}else{
						removeLoadingdialog();
						Utils.showToast(AddPhotoActivity.this, R.string.send_succ);
						// PhotoActivity gets status 111 as msg_update_images only if
						// D5ActivityManager still holds it.
						JSONObject jo1 = new JSONObject();
						jo1.put("status", 111);
						PhotoActivity photoActivity = (PhotoActivity)D5ActivityManager.getInstance().getActivity(PhotoActivity.class.getName());
		        		if (null != photoActivity)photoActivity.onProtocolMsg(Protocol.msg_update_images, jo1);
		        		finish();
					}
				}else{
					D5FileUtil.deleteFile(mFilePath);
					Utils.showToast(AddPhotoActivity.this, RecodeUtil.getStringByCode(AddPhotoActivity.this, Integer.parseInt(jo.getString("status")), jo.getString("phone_model")));
					removeLoadingdialog();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
