/*
 * Builds the list of picture paths once in onCreate and shows them in a grid whose taps toggle the
 * selection. The confirm button's count and enabled state are kept in step with that selection.
 * mPaths and mSelected are the only state, and both the adapter and the click handlers read them
 * directly.
 */
package com.pd.jlm.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pd.jlm.R;
import com.pd.jlm.adapter.ViewHolder;
import com.pd.jlm.manager.D5ActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone (MediaStore) for the album upload. The confirm button hands the
 * chosen paths, in the order they were ticked, to AddPhotoActivity.setPhotoSelect and closes.
 */
public class PhotoAlbumActivity extends BaseActivity {

	/**
	 * Every readable picture path; grid position i shows mPaths.get(i).
	 */
	private final List<String> mPaths = new ArrayList<String>();
	/**
	 * A list rather than a set, so it keeps the order of ticking; a path appears at most once
	 * because a second tap removes it.
	 */
	private final List<String> mSelected = new ArrayList<String>();
	private Button btnOk;
	private PhotoAdapter mAdapter;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in first, so BaseActivity finds the title bar.
		setContentView(R.layout.activity_photo_album);
		super.onCreate(savedInstanceState);
		setTitleBarText(getString(R.string.album_title));
		// Memory caching makes scrolling back cheap, and IN_SAMPLE_INT lets the loader decode
		// large photos at an integer-reduced size.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		loadPaths();
		GridView gridView = (GridView) findViewById(R.id.gvAlbum);
		// The paths must be loaded before this check, or the empty notice would always show.
		findViewById(R.id.tvAlbumEmpty).setVisibility(mPaths.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter = new PhotoAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else {
					mSelected.add(path);
				}
				// Redraws the visible cells so the recycled checkboxes pick up the new state.
				mAdapter.notifyDataSetChanged();
				updateButton();
			}
		});

		btnOk = (Button) findViewById(R.id.btnAlbumOk);
		btnOk.setOnClickListener(this);
		updateButton();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAlbumOk) {
			AddPhotoActivity activity = (AddPhotoActivity) D5ActivityManager.getInstance().getActivity(
					AddPhotoActivity.class.getName());
			if (activity != null) {
				// A copy is passed, so the receiving screen does not share this list. When
				// AddPhotoActivity is not open the choice is dropped, yet the picker still closes.
				activity.setPhotoSelect(new ArrayList<String>(mSelected));
			}
			finish();
		}
	}

	private void updateButton() {
		btnOk.setText(getString(R.string.album_confirm, mSelected.size()));
		btnOk.setEnabled(!mSelected.isEmpty());
	}

	/** The phone's pictures, newest first; entries whose file is gone are left out. */
	private void loadPaths() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// The media index can list files that have since been deleted; the exists
					// check keeps such entries out of the grid.
					if (path != null && new File(path).exists()) {
						mPaths.add(path);
					}
				}
			}
		} catch (SecurityException e) {
			// Without read permission the list stays empty and the empty notice shows.
			log.error("no permission to read the pictures", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(
						R.layout.photo_album_item, parent, false);
			}
			ImageView ivImg = ViewHolder.get(convertView, R.id.ivAlbumImg);
			CheckBox cbCheck = ViewHolder.get(convertView, R.id.cbAlbumCheck);
			String path = mPaths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, ivImg, mOptions);
			// Set on every bind because a recycled cell still carries the previous item's check
			// state.
			cbCheck.setChecked(mSelected.contains(path));
			return convertView;
		}
	}
}
