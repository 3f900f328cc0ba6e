package com.pd.jlm.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.ui.activity.AddPhotoActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.PhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/** The rules the album jobs rest on: paging, the last page and a pull down, the 400-photo limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumRulesTest {

	private static final String PHONE = "+86-13800000017";
	/**
	 * Footer text after a load: the first load must not show it, and the second, which brings the
	 * last 3 of 23, must.
	 */
	private static final String ALL_LOADED = "All the data has been loaded";
	private HostServer server;

	@Before
	public void setUp() throws Exception {
		server = new HostServer().start();
	}

	@After
	public void tearDown() {
		// Screens are closed and the saved phone is cleared before the server stops, so the next
		// test starts from a first launch.
		AppHost.finishAll();
		Session.logOut();
		server.stop();
	}

	@Test
	public void albumLoadsPageAfterPageUntilTheLast() {
		HomeActivity home = AppHost.home(PHONE);
		Session.storePhotos(server, PHONE, 23);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		GridView grid = (GridView) album.findViewById(R.id.load_more_grid_view);
		// Pages hold ten: the album opens with 10, two loads bring 20 and then 23, and any further
		// load adds nothing.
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
		// a pull down asks for the first page again, and the later pages can be loaded again
		AppHost.pull(album.findViewById(R.id.load_more_grid_view_ptr_frame), grid);
		// A refresh replaces the grid's rows, so the count falls back to one page.
		assertTrue(AppHost.until(() -> Session.items(grid) == 10, 3000));
		assertNotEquals(ALL_LOADED, Session.loadMore(grid));
		assertEquals(20, Session.items(grid));
	}

	@Test
	public void albumRefusesNewPhotosAt400() {
		HomeActivity home = AppHost.home(PHONE);
		// 399 photos leave room for one more, so the add button still opens AddPhotoActivity. Its
		// left button and then the album's left button close both screens before the album is
		// reopened.
		Session.storePhotos(server, PHONE, 399);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		album.findViewById(R.id.ivRight).performClick();
		AppHost.next(AddPhotoActivity.class, 1000).findViewById(R.id.btnLeft).performClick();
		AppHost.run(200);
		album.findViewById(R.id.ivLeft).performClick();
		AppHost.run(200);

		// One more photo makes 400; reopening the album reads the count from the server again.
		Session.storePhotos(server, PHONE, 1);
		album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		album.findViewById(R.id.ivRight).performClick();
		AppHost.run(300);
		assertEquals(album.getString(R.string.photo_no_more), ShadowToast.getTextOfLatestToast());
		// Past the toast, no screen is started.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}
}
