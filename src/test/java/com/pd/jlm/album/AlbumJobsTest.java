package com.pd.jlm.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.PhotoActivity;
import com.pd.jlm.ui.activity.PhotoImageViewActivity;
import com.pd.jlm.ui.widget.PhotoImageViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.HostServer;

/** The album and manage jobs M1 to M4, each from Home's Manage tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {

	private static final String PHONE = "+86-13800000007";
	private HostServer server;

	@Before
	public void setUp() throws Exception {
		server = new HostServer().start();
	}

	@After
	public void tearDown() {
		AppHost.finishAll();
		server.stop();
	}

	@Test
	public void m1BrowseOpenSaveAndDeletePhotos() throws Exception {
		HomeActivity home = Session.logIn(PHONE);
		Session.storePhotos(server, PHONE, 3);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		assertTrue(AppHost.texts(album).containsAll(Arrays.asList("2024-05-03", "2024-05-02", "2024-05-01")));

		// open the first photo, page to the second, save it, then delete it from the viewer
		GridView grid = (GridView) album.findViewById(R.id.load_more_grid_view);
		grid.getChildAt(0).findViewById(R.id.rlImg).performClick();
		PhotoImageViewActivity viewer = Session.next(PhotoImageViewActivity.class, 2000);
		PhotoImageViewPager pager = (PhotoImageViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppHost.run(300);
		viewer.findViewById(R.id.ivRight).performClick();
		popupButton(R.id.btnSave).performClick();
		File saved = new File(StorageUtils.getOwnCacheDirectory(AppHost.app(), "D5Home/SaveImgCache"), "seed1.jpg.png");
		assertTrue("saved " + saved, saved.length() > 0);
		viewer.findViewById(R.id.ivRight).performClick();
		popupButton(R.id.btnShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		AppHost.run(1500);
		assertTrue(viewer.isFinishing());
		assertEquals(Arrays.asList("p2", "p0"), photoIds());
		List<String> texts = AppHost.texts(album);
		assertTrue(texts.toString(), texts.contains("2024-05-03") && !texts.contains("2024-05-02"));

		// delete from the grid with a long press
		grid.getChildAt(1).findViewById(R.id.rlImg).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		AppHost.run(1000);
		assertEquals(Arrays.asList("p2"), photoIds());
		texts = AppHost.texts(album);
		assertTrue(texts.toString(), texts.contains("2024-05-03") && !texts.contains("2024-05-01"));
	}

	private static View popupButton(int id) {
		PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	private List<String> photoIds() {
		List<String> ids = new ArrayList<>();
		synchronized (server) {
			HostServer.User user = server.usersByPhone.get(PHONE);
			for (JsonObject photo : server.families.get(user.familyId).photos) {
				ids.add(photo.get("id").getAsString());
			}
		}
		return ids;
	}
}
