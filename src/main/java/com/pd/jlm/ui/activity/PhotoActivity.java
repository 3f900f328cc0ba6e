/*
 * Shows the family's photos as a paged grid with pull-to-refresh and load-more. Page requests go
 * out through AppEngine's protocol send util, and replies come back through onProtocolMsg, which
 * posts them to mHandler. In handleMessage, updateData merges each page into mItemList and redraws
 * the grid. mPage holds the last page applied: page 0 replaces the list and later pages append. A
 * long press deletes a photo after confirmation, with curDelItem holding it until the reply. A tap
 * opens PhotoImageViewActivity with the whole list, and that screen can ask this one to reload
 * through msg_update_images.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pd.jlm.R;
import com.pd.jlm.adapter.ViewHolder;
import com.pd.jlm.common.Utils;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.PhotoItem;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.ui.widget.HAlertDialog;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends BaseActivity {
	
	private TextView tvNoPhoto;
	
	private PtrClassicFrameLayout mPtrFrame;
	
	/**
	 * Backing list for the grid adapter. It is cleared when page 0 arrives, appended to for later
	 * pages, and sent whole to the image viewer.
	 */
	private List<PhotoItem> mItemList = new ArrayList<PhotoItem>();
	
	private GridView mGridView;
	
	private ItemAdapter mItemAdapter;
	
	private LoadMoreGridViewContainer mLoadMoreGridViewContainer;

	private DisplayImageOptions options;
	
	/**
	 * Page count reported by the server. It is compared with mPage to decide whether load-more may
	 * go on.
	 */
	private int mTotalPage;
	
	/**
	 * Zero-based index of the last non-empty page applied; load-more requests mPage + 1.
	 */
	private int mPage;
	
	/**
	 * Photo whose delete request is waiting for a reply. It is set when the dialog is confirmed
	 * and cleared on success, so a second confirm before the reply replaces it.
	 */
	private PhotoItem curDelItem;
	
	/**
	 * msg.what carries the protocol action and msg.obj the reply JSON, as packed by onProtocolMsg.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int action=msg.what;
			JSONObject json=(JSONObject)msg.obj;
			switch(action){
			
				// photo list
				case Protocol.get_family_images:
					try {
						removeLoadingdialog();
						// Statuses other than OK must be integer strings, because Integer.parseInt
						// maps them to message text.
						if(json.getString("status").equals(Protocol.PROTOCOL_OK)){
							int total_page=json.getInt("total_page");
							int page=json.getInt("page");
							// Total photo count is kept in a shared static field, which the add
							// button checks against its limit.
							HomeActivity.PHOTO_COUNT=json.getInt("count_num");
							String messageData=json.getString("data");
							Gson gson=new Gson();
							// The data field is itself a JSON array string, decoded by Gson into a
							// list of PhotoItem.
							List<PhotoItem> messList=gson.fromJson(messageData, new TypeToken<LinkedList<PhotoItem>>(){}.getType());
							updateData(messList,page, total_page);
						}else{
							Utils.showToast(PhotoActivity.this, RecodeUtil.getStringByCode(PhotoActivity.this, Integer.parseInt(json.getString("status")), json.getString("phone_model")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// photo deleted
				case Protocol.del_family_images:
					try {
						if(json.getString("status").equals(Protocol.PROTOCOL_OK)){
							Utils.showToast(PhotoActivity.this, getResources().getString(R.string.delete_ok));
							// Removal goes by object identity or equality with the remembered
							// item. With nothing pending, the list is left unchanged.
							if(curDelItem != null){
								mItemList.remove(curDelItem);
								curDelItem = null;
								mItemAdapter.notifyDataSetChanged();
							}
						}else{
							Utils.showToast(PhotoActivity.this, RecodeUtil.getStringByCode(PhotoActivity.this, Integer.parseInt(json.getString("status")), json.getString("phone_model")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// photo deleted from the image viewer, reload the list
				case Protocol.msg_update_images:
					try {
						// Only an OK status reaches the reload. If status is missing, the
						// JSONException is printed and execution still falls through to the
						// reload.
						if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reload shows the loading dialog again, builds a fresh adapter, requests page
					// 0 and reinstalls the refresh and load-more handlers. init attaches the new
					// adapter.
					initView();
					init();
					break;
			
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo);
		super.onCreate(savedInstanceState);
		
		// Shows a placeholder while loading and caches decoded images in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_pic)
		.delayBeforeLoading(0).bitmapConfig(Bitmap.Config.ARGB_8888)
		.cacheInMemory(true).cacheOnDisc(true).build();
		
		setTitleBarText(getString(R.string.home_photo));
		initView();
		init();
	}
	
	private void initView() {
		// The dialog is removed when the get_family_images reply is handled.
		showLoadingDialog(this, R.string.loading_tip);
		setRightButton(R.drawable.bg_plus, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Example: if the last reply's count_num set PHOTO_COUNT to 400, a toast is shown
				// and AddPhotoActivity is not opened.
				if(HomeActivity.PHOTO_COUNT >= 400){
					Utils.showToast(PhotoActivity.this, R.string.photo_no_more);
					return;
				}
				
				try {
					Intent intent = new Intent(PhotoActivity.this, AddPhotoActivity.class);
					startActivity(intent);
				}
				catch (Exception e) {}
			}
		});
		
		tvNoPhoto = (TextView) findViewById(R.id.tvNoPhoto);
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.load_more_grid_view_ptr_frame);
		
		mGridView = (GridView) findViewById(R.id.load_more_grid_view);
		
		mLoadMoreGridViewContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
		// 适配器
		mItemAdapter = new ItemAdapter();
	}
	
	private void init(){
		
		// Starts from page 0. The reply goes through updateData, which clears the list.
		mPage =  0;
		AppEngine.getInstance().getProtocolSendUtil().getPhoto(mPage);
		
		// 下拉刷新
		mPtrFrame.setLoadingMinTime(1000);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the grid is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Requests page 0, whose reply replaces the list.
				AppEngine.getInstance().getProtocolSendUtil().getPhoto(0);
			}
		});
		
		
		// 上拉加载
		mLoadMoreGridViewContainer.useDefaultHeader();
		mGridView.setAdapter(mItemAdapter);
		mLoadMoreGridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Runs after 1000 ms and reads mPage at run time. For example, once pages 0 and 1
				// are applied, it requests page 2.
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						AppEngine.getInstance().getProtocolSendUtil().getPhoto(mPage + 1);
					}
				}, 1000);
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
	
	/**
	 * A non-empty list takes on page and totalPage and appends to the list after clearing it for
	 * page 0. When page >= totalPage - 1, the second loadMoreFinish argument (false) stops further
	 * loading. For example, totalPage 3 and page 2 stops load-more. An empty page 0 clears the
	 * grid and shows tvNoPhoto. An empty later page only stops load-more and leaves mPage
	 * unchanged.
	 */
	private void updateData(List<PhotoItem> list, int page, int totalPage){
		if (list != null && list.size() > 0) {
			tvNoPhoto.setVisibility(View.GONE);
			mTotalPage = totalPage;
			mPage = page;
			if (mPage == 0) {
				mItemList.clear();
				mPtrFrame.refreshComplete();
				mLoadMoreGridViewContainer.loadMoreFinish(false, true);
			} else {
				mPtrFrame.refreshComplete();
				mLoadMoreGridViewContainer.loadMoreFinish(false, true);
			}
			mItemList.addAll(list);
			if (mPage >= mTotalPage - 1) {
				mPtrFrame.refreshComplete();
				mLoadMoreGridViewContainer.loadMoreFinish(false, false);
			}
			if (mItemAdapter != null) {
				mItemAdapter.notifyDataSetChanged();
			}
		}else{
			mPtrFrame.refreshComplete();
			if (page == 0) {
				mItemList.clear();
				mItemAdapter.notifyDataSetChanged();
				tvNoPhoto.setVisibility(View.VISIBLE);
			} else {
				mLoadMoreGridViewContainer.loadMoreFinish(false, false);
			}
		}
	}
	
	@Override
	public void onProtocolMsg(int action, JSONObject json) {
		// Every reply is queued to mHandler, so it is handled in handleMessage on the handler's
		// thread, one message at a time.
		mHandler.sendMessage(mHandler.obtainMessage(action, json));
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mItemList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// IDs are just positions and are not stable across reloads.
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PhotoItem item=(PhotoItem)getItem(position);
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(AppEngine.getInstance().getContext());
				convertView = inflater.inflate(R.layout.photo_list_item, parent, false);
			}
			TextView tvText = ViewHolder.get(convertView, R.id.tvText);
			ImageView ivImg = ViewHolder.get(convertView, R.id.ivImg);
			RelativeLayout rlImg = ViewHolder.get(convertView, R.id.rlImg);
			// Shows the text before the first space of the time. A value without a space is shown
			// whole.
			tvText.setText(item.getTime().split(" ")[0]);
			if(!TextUtils.isEmpty(item.getImage())){
				// The full URL is the server file base with the item's relative image path
				// appended.
				ImageLoader.getInstance().displayImage(RestClient.getServerFileUrl() + item.getImage(), ivImg, options);
			}else{
				ivImg.setImageResource(R.drawable.default_pic);
			}
			
			// Listeners are set again on every bind, so a recycled row acts on the item now at
			// this position.
			rlImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intoSingleImageView(item, position);
				}
			});
			
			rlImg.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final HAlertDialog dialog = new HAlertDialog(PhotoActivity.this);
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
							// The item is read again by position when the delete is confirmed.
							curDelItem = mItemList.get(position);
							AppEngine.getInstance().getProtocolSendUtil().delPhoto(curDelItem.getId());
							dialog.dismiss();
						}
					});
					dialog.show();
					return true;
				}
			});

			return convertView;
		}
	}
	
	private void intoSingleImageView(PhotoItem item, int pos){
		Intent intent = new Intent(PhotoActivity.this, PhotoImageViewActivity.class);
		String fileName=RestClient.getServerFileUrl() + item.getImage();
		// mItemList is an ArrayList, so the Serializable cast holds. position picks the page the
		// viewer opens on.
		intent.putExtra("imageList", (Serializable)mItemList);
		intent.putExtra("position", pos);
		intent.putExtra("fileName", fileName);
		intent.putExtra("id", item.getId());
		startActivity(intent);
	}
	
	
}
