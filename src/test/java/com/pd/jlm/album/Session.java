package com.pd.jlm.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonObject;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.data.Setting;
import com.pd.jlm.ui.activity.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;

import org.robolectric.Robolectric;

import standin.HostServer;

/** Logs a user in the way the app does and opens the rows of Home's Manage tab. */
final class Session {

	private Session() {
	}

	/** Forgets the saved phone as the app's logout does, so the next start is a first one. */
	static void logOut() {
		new Setting(AppHost.app()).setPhoneNum("");
	}

	/** Home's Manage tab, then one of its rows; returns the screen the row opens. */
	static <T extends Activity> T openManageRow(HomeActivity home, int rowId, Class<T> screen) {
		home.findViewById(R.id.llManage).performClick();
		// The Manage tab needs its own turn before its rows can be clicked.
		AppHost.run(200);
		home.findViewById(rowId).performClick();
		return AppHost.next(screen, 3000);
	}

	/**
	 * Scrolls a list to its end and taps the load-more footer there, then lets the app load what
	 * that asks for. Returns the footer's text afterwards.
	 */
	static String loadMore(AbsListView list) {
		// The adapter counts the footer and the filler cells, so its last position is the footer's
		// row.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppHost.run(200);
		LoadMoreDefaultFooterView footer = null;
		// Only rows on screen are children. The footer sits either inside a wrapper row or
		// directly as a child, and the last match found is kept.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0
					&& ((ViewGroup) row).getChildAt(0) instanceof LoadMoreDefaultFooterView) {
				footer = (LoadMoreDefaultFooterView) ((ViewGroup) row).getChildAt(0);
			} else if (row instanceof LoadMoreDefaultFooterView) {
				footer = (LoadMoreDefaultFooterView) row;
			}
		}
		if (footer == null) {
			throw new AssertionError("no load-more footer at the end of the list");
		}
		footer.performClick();
		// This leaves time for the request to finish and the new rows to land before the footer's
		// text is read.
		AppHost.run(1800);
		return ((TextView) footer.findViewById(in.srain.cube.R.id.cube_views_load_more_default_footer_text_view)).getText().toString();
	}

	/** The rows of a list's own adapter, without the footer and the cells that fill the last row. */
	static int items(AbsListView list) {
		// The list's adapter must be a wrapper; otherwise the cast throws ClassCastException.
		return ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps a cell of a grid or list. */
	static void tick(AbsListView list, int position) {
		// The child index is the position minus the first visible one, so the position must be on
		// screen; off screen, getChildAt gives null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		AppHost.run(100);
	}

	/**
	 * Takes pictures on the phone: one JPEG file per width, each inserted into the media store
	 * a second after the one before. Returns their paths in that order.
	 */
	static List<String> takePictures(int... widths) throws IOException {
		// The store is registered before any insert, so ContentResolver.insert under MediaStore's
		// authority reaches it.
		Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < widths.length; i++) {
			// The file name carries only the width, so two equal widths write the same file and
			// both rows point at it.
			File file = new File(dir, "pic" + widths[i] + ".jpg");
			Files.write(file.toPath(), jpeg(Color.GREEN, widths[i]));
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			// Each picture's time is one above the last, so a query ordered by date_added
			// descending returns them reversed: widths 10, 20, 30 come back as 30, 20, 10.
			values.put(MediaStore.Images.Media.DATE_ADDED, 1700000000L + i);
			AppHost.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			paths.add(file.getPath());
		}
		return paths;
	}

	/** A small JPEG in the given colour. */
	static byte[] jpeg(int color) {
		return jpeg(color, 40);
	}

	static byte[] jpeg(int color, int width) {
		// The image is always 30 pixels high and filled entirely with the colour before JPEG
		// compression at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Puts photos into the album of the user's family on the server, newest first as it keeps them. */
	static void storePhotos(HostServer server, String phone, int count) {
		// the server gives a user their family of one at Home's first requests
		for (int i = 0; i < 20 && server.usersByPhone.get(phone).familyId == null; i++) {
			AppHost.run(100);
		}
		// The server's maps are changed while this code holds the server's monitor.
		synchronized (server) {
			HostServer.User user = server.usersByPhone.get(phone);
			HostServer.Family family = server.families.get(user.familyId);
			for (int i = 0; i < count; i++) {
				String name = "seed" + i + ".jpg";
				server.files.put(name, jpeg(Color.rgb(20 * i % 255, 100, 200)));
				JsonObject photo = new JsonObject();
				photo.addProperty("id", "p" + i);
				photo.addProperty("image", HostServer.fileUrl(name));
				photo.addProperty("time", "2024-05-0" + (1 + i % 9) + " 10:00:00");
				// Each photo goes in front, so with 3 photos the album reads seed2, seed1, seed0.
				// Their times cycle through days 1 to 9 by i % 9.
				family.photos.add(0, photo);
			}
		}
	}
}
