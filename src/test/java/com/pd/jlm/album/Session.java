package com.pd.jlm.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.data.Setting;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoadingActivity;

import java.io.ByteArrayOutputStream;

import standin.HostServer;

/** Logs a user in the way the app does and opens the rows of Home's Manage tab. */
final class Session {

	private Session() {
	}

	/** Saves the phone as a login does, starts the app at LoadingActivity and returns Home. */
	static HomeActivity logIn(String phone) {
		new Setting(AppHost.app()).setPhoneNum(phone);
		AppHost.launch(LoadingActivity.class, null, 300);
		return next(HomeActivity.class, 5000);
	}

	/** Runs the app until it starts a screen of the given class, for at most the given time. */
	static <T extends Activity> T next(Class<T> screen, long millis) {
		long end = System.currentTimeMillis() + millis;
		Activity last = null;
		while (System.currentTimeMillis() < end) {
			Activity started = AppHost.follow(300);
			if (started != null) {
				last = started;
			}
			if (screen.isInstance(last)) {
				return screen.cast(last);
			}
			AppHost.run(100);
		}
		throw new AssertionError("no " + screen.getSimpleName() + " started; last: " + last);
	}

	/** Home's Manage tab, then one of its rows; returns the screen the row opens. */
	static <T extends Activity> T openManageRow(HomeActivity home, int rowId, Class<T> screen) {
		home.findViewById(R.id.llManage).performClick();
		AppHost.run(200);
		home.findViewById(rowId).performClick();
		return next(screen, 3000);
	}

	/** A small JPEG in the given colour. */
	static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Puts photos into the album of the user's family on the server, newest first as it keeps them. */
	static void storePhotos(HostServer server, String phone, int count) {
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
				family.photos.add(0, photo);
			}
		}
	}
}
