/*
 * Keeps inserted rows in memory for as long as the provider instance lives and hands them back
 * through a MatrixCursor, with one cursor row per stored row in the asked column order. The URI,
 * selection and arguments are never looked at, so every query sees every row. Delete and update
 * change nothing and report 0.
 */
package com.pd.jlm.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's picture store (authority "media") under Robolectric, which has none: keeps the rows
 * inserted through ContentResolver.insert and answers queries with the asked columns, newest
 * first when the query orders by date_added descending.
 */
public class PictureStore extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The row is stored as a copy, so the caller can reuse its values without touching it.
		rows.add(new ContentValues(values));
		// Ids count from 1 in insertion order; the third insert answers with id 3.
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<ContentValues> list = new ArrayList<>(rows);
		// Only this exact order string sorts. Any other order, or none, keeps insertion order.
		if ((MediaStore.Images.Media.DATE_ADDED + " DESC").equals(order)) {
			list.sort(Comparator.comparing((ContentValues v) -> v.getAsLong(MediaStore.Images.Media.DATE_ADDED)).reversed());
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues v : list) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A column that a row never received comes back as null.
				row[i] = v.get(projection[i]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
