package com.pd.jlm.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.widget.GridView;

import com.google.gson.JsonObject;

import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.ui.activity.AddPhotoActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.PhotoActivity;
import com.pd.jlm.ui.activity.PhotoAlbumActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/** The rules the album jobs rest on: paging and the last page, the 400-photo limit, the order of uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumRulesTest {

	private static final String PHONE = "+86-13800000017";
	private static final String ALL_LOADED = "All the data has been loaded";
	private HostServer server;

	@Before
	public void setUp() throws Exception {
		server = new HostServer().start();
	}

	@After
	public void tearDown() {
		AppHost.finishAll();
		Session.logOut();
		server.stop();
	}

	@Test
	public void albumLoadsPageAfterPageUntilTheLast() {
		HomeActivity home = Session.logIn(PHONE);
		Session.storePhotos(server, PHONE, 23);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		GridView grid = (GridView) album.findViewById(R.id.load_more_grid_view);
		assertEquals(10, Session.items(grid));
		assertNotEquals(ALL_LOADED, Session.loadMore(grid));
		assertEquals(20, Session.items(grid));
		assertEquals(ALL_LOADED, Session.loadMore(grid));
		assertEquals(23, Session.items(grid));
		// the oldest photo closes the last page
		grid.setSelection(22);
		AppHost.run(200);
		assertTrue(AppHost.texts(album).contains("2024-05-01"));
		assertEquals(ALL_LOADED, Session.loadMore(grid));
		assertEquals(23, Session.items(grid));
	}

	@Test
	public void albumRefusesNewPhotosAt400() {
		HomeActivity home = Session.logIn(PHONE);
		Session.storePhotos(server, PHONE, 399);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		album.findViewById(R.id.ivRight).performClick();
		Session.next(AddPhotoActivity.class, 1000).findViewById(R.id.btnLeft).performClick();
		AppHost.run(200);
		album.findViewById(R.id.ivLeft).performClick();
		AppHost.run(200);

		Session.storePhotos(server, PHONE, 1);
		album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		album.findViewById(R.id.ivRight).performClick();
		AppHost.run(300);
		assertEquals(album.getString(R.string.photo_no_more), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void uploadsGoOneByOneInTheOrderTickedUnderOneMessage() throws Exception {
		HomeActivity home = Session.logIn(PHONE);
		Session.takePictures(40, 50, 60, 70);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(500);
		album.findViewById(R.id.ivRight).performClick();
		AddPhotoActivity add = Session.next(AddPhotoActivity.class, 2000);
		add.findViewById(R.id.btnRight).performClick();
		assertEquals(add.getString(R.string.photo_no), ShadowToast.getTextOfLatestToast());

		((GridView) add.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.rlItem).performClick();
		PhotoAlbumActivity picker = Session.next(PhotoAlbumActivity.class, 2000);
		GridView pictures = (GridView) picker.findViewById(R.id.hjGvAlbum);
		// newest first: 70, 60, 50, 40; tick 50, 70, 60 and 40, then untick 60
		for (int position : new int[] {2, 0, 1, 3, 1}) {
			Session.tick(pictures, position);
		}
		picker.findViewById(R.id.hjBtnAlbumOk).performClick();
		AppHost.run(300);
		add.findViewById(R.id.btnRight).performClick();
		AppHost.run(3000);
		assertTrue(add.isFinishing());

		List<Integer> widths = new ArrayList<>();
		Set<String> messageIds = new HashSet<>();
		List<JsonObject> uploads = new ArrayList<>();
		synchronized (server) {
			HostServer.Family family = server.families.get(server.usersByPhone.get(PHONE).familyId);
			for (JsonObject photo : family.photos) {
				String url = photo.get("image").getAsString();
				byte[] jpeg = server.files.get(url.substring(url.lastIndexOf('/') + 1));
				widths.add(0, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
				messageIds.add(photo.get("message_id").getAsString());
			}
			for (JsonObject item : family.news) {
				if ("3".equals(item.get("type").getAsString())) {
					uploads.add(item);
				}
			}
		}
		assertEquals(Arrays.asList(50, 70, 40), widths);
		assertEquals(1, messageIds.size());
		assertEquals(1, uploads.size());
		assertEquals("3", uploads.get(0).get("content").getAsString());
		assertEquals(messageIds.iterator().next(), uploads.get(0).get("message_id").getAsString());
	}
}
