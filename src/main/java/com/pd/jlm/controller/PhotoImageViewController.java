/*
 * Drives a full-screen photo pager. setupViewPager stores the pager and the photo list, installs
 * an adapter over the same list and jumps to the start index. After that, the getCurrent methods
 * map the pager's current position back into that list. Each page is an ImageItemLayout wrapping a
 * PhotoView, and ImageLoaderUtils loads its image from getServerFileUrl() plus the item's image
 * path. One instance is shared through getController, so a later setupViewPager replaces the pager
 * and list that every caller sees.
 */
package com.pd.jlm.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pd.jlm.communication.RestClient;
import com.pd.jlm.entity.PhotoItem;
import uk.co.senab.photoview.PhotoView;
import com.pd.jlm.ui.widget.PhotoImageViewPager;
import com.pd.jlm.util.ImageLoaderUtils;

import java.util.Hashtable;
import java.util.List;

public class PhotoImageViewController {

	private PhotoImageViewPager mViewPager;
	private List<PhotoItem> mImageList; 
	private MyPagerAdapter myPagerAdapter;
	
	private static PhotoImageViewController mController = null;
	
	private PhotoImageViewController() {
		
	}
	
	public static PhotoImageViewController getController() {
		if (mController == null) {
			synchronized (PhotoImageViewController.class) {
				mController = new PhotoImageViewController();
			}
		}
		
		return mController;
	}
	
	
	/**
	 * Must run before any getCurrent method, since those read mViewPager and mImageList without
	 * checks. Each call builds a new adapter, so its page cache starts empty.
	 */
	public void setupViewPager(PhotoImageViewPager viewPager, int index, List<PhotoItem> imageList) {
		mViewPager = viewPager;
		mImageList = imageList;
		myPagerAdapter = new MyPagerAdapter(imageList);
		mViewPager.setAdapter(myPagerAdapter);
		mViewPager.setCurrentItem(index);
	}
	
	
	/**
	 * With an empty list, the current item is 0 and get(0) throws IndexOutOfBoundsException.
	 */
	public String getCurrentImageUri() {
		int currentItem = mViewPager.getCurrentItem();
		return mImageList.get(currentItem).getImage();
	}
	
	public String getCurrentImageId() {
		int currentItem = mViewPager.getCurrentItem();
		return mImageList.get(currentItem).getId();
	}
	
	
	/**
	 * Builds the same URL as the page itself (server file prefix plus image path), so it looks up
	 * the bitmap under the key the page was loaded with.
	 */
	public Bitmap getCurrentBitmap() {
		int currentItem = mViewPager.getCurrentItem();
		return ImageLoaderUtils.getBitmapByUri(RestClient.getServerFileUrl()+mImageList.get(currentItem).getImage());
	}
	
	/**
	 * PagerAdapter
	 * Viewpager的适配器
	 *
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Keyed by page position. A layout is created once per position and reused afterwards, and
		 * destroyItem never removes it from the container, so only its bitmap is released.
		 */
		private Hashtable<Integer, ImageItemLayout> mHashTable = new Hashtable<Integer, ImageItemLayout>();
		private List<PhotoItem> mImageList;
		
		private MyPagerAdapter(List<PhotoItem> imageList) {
			mImageList = imageList;
		}
		
		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageItemLayout itemLayout = null;
			// For a cached position, the image is reloaded into the existing view rather than
			// adding the view to the container a second time.
			if (mHashTable.containsKey(position)) {
				itemLayout = mHashTable.get(position);
				itemLayout.reload();
			} else {
				itemLayout = new ImageItemLayout(container.getContext());
				mHashTable.put(position, itemLayout);
				itemLayout.setImageUrl(RestClient.getServerFileUrl()+mImageList.get(position).getImage());
				container.addView(itemLayout);
			}
			
			return itemLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageItemLayout itemLayout = (ImageItemLayout) object;
			itemLayout.recycle();
		}
		
	}
	
	
	
	
	/**
	 * PhotoView视图界面
	 *
	 */
	private final class ImageItemLayout extends FrameLayout {
		
		private Context mContext;
		private PhotoView mPhotoView;
		private String mImageUrl;
		private Bitmap mBitmap;
		
		public ImageItemLayout(Context context) {
			super(context);
			this.mContext = context;
			setupImageView();
		}
		
		public void setImageUrl(String url) {
			mImageUrl = url;
			ImageLoaderUtils.displayImage(mImageUrl, mPhotoView);
		}
		
		private void setupImageView() {
			mPhotoView = new PhotoView(mContext);
			addView(mPhotoView);
		}
		
		public void reload() {
			ImageLoaderUtils.displayImage(mImageUrl, mPhotoView);
		}
		
		@SuppressWarnings("deprecation")
		public void recycle() {
			mBitmap = ImageLoaderUtils.getBitmapByUri(mImageUrl);
			mPhotoView.setImageBitmap(null);
			if (null != mBitmap) {
				if (!mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}
			}
		}
		
	}
	
}
