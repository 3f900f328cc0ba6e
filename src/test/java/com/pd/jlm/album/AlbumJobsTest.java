package com.pd.jlm.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.ui.activity.AddPhotoActivity;
import com.pd.jlm.ui.activity.FeedbackActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.PhotoActivity;
import com.pd.jlm.ui.activity.PhotoAlbumActivity;
import com.pd.jlm.ui.activity.PhotoImageViewActivity;
import com.pd.jlm.ui.activity.SysMessageActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/** The album and manage jobs M1 to M4, each from Home's Manage tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {

	private static final String PHONE = "+86-13800000007";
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

	@Test
	public void m2UploadPhotosFromThePhone() throws Exception {
		HomeActivity home = Session.logIn(PHONE);
		Session.takePictures(40, 50, 60);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(500);
		assertEquals(View.VISIBLE, album.findViewById(R.id.tvNoPhoto).getVisibility());

		album.findViewById(R.id.ivRight).performClick();
		AddPhotoActivity add = Session.next(AddPhotoActivity.class, 2000);
		GridView tiles = (GridView) add.findViewById(R.id.gridView);
		tiles.getChildAt(0).findViewById(R.id.rlItem).performClick();
		PhotoAlbumActivity picker = Session.next(PhotoAlbumActivity.class, 2000);
		GridView pictures = (GridView) picker.findViewById(R.id.hjGvAlbum);
		assertEquals(3, pictures.getAdapter().getCount());
		Session.tick(pictures, 2);
		Session.tick(pictures, 0);
		picker.findViewById(R.id.hjBtnAlbumOk).performClick();
		AppHost.run(300);
		assertTrue(picker.isFinishing());
		assertEquals(3, tiles.getAdapter().getCount());

		add.findViewById(R.id.btnRight).performClick();
		AppHost.run(2500);
		assertTrue(add.isFinishing());
		assertEquals(2, photoIds().size());
		assertEquals(View.GONE, album.findViewById(R.id.tvNoPhoto).getVisibility());
		assertEquals(2, Session.items((GridView) album.findViewById(R.id.load_more_grid_view)));
	}

	@Test
	public void m3ReadTheSystemMessagesPageByPage() throws Exception {
		HomeActivity home = Session.logIn(PHONE);
		for (int i = 0; i < 12; i++) {
			new OtherPhone("+86-139000000" + (10 + i)).invite(PHONE);
		}
		SysMessageActivity messages = Session.openManageRow(home, R.id.rlMessage, SysMessageActivity.class);
		AppHost.run(800);
		ListView list = (ListView) messages.findViewById(R.id.load_more_small_image_list_view);
		assertEquals(10, Session.items(list));
		assertTrue(AppHost.texts(messages).contains("+86-13900000021 joined the family."));
		assertEquals(ALL_LOADED, Session.loadMore(list));
		assertEquals(12, Session.items(list));
		list.setSelection(11);
		AppHost.run(200);
		assertTrue(AppHost.texts(messages).contains("+86-13900000010 joined the family."));
	}

	@Test
	public void m4SendFeedbackAndReadTheAnswers() throws Exception {
		HomeActivity home = Session.logIn(PHONE);
		FeedbackActivity feedback = Session.openManageRow(home, R.id.rlFeedback, FeedbackActivity.class);
		AppHost.run(500);
		feedback.findViewById(R.id.tvSend).performClick();
		assertEquals(feedback.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.etInput)).setText("The door stops half way");
		feedback.findViewById(R.id.tvSend).performClick();
		AppHost.run(1000);
		List<String> texts = AppHost.texts(feedback);
		assertTrue(texts.toString(), texts.contains("The door stops half way")
				&& texts.contains(feedback.getString(R.string.pd_kefu_answer)));

		server.answerFeedback(PHONE, "Please update the door's firmware");
		feedback.findViewById(R.id.ivLeft).performClick();
		AppHost.run(200);
		feedback = Session.openManageRow(home, R.id.rlFeedback, FeedbackActivity.class);
		AppHost.run(800);
		texts = AppHost.texts(feedback);
		assertTrue(texts.toString(), texts.contains("The door stops half way")
				&& texts.contains("Please update the door's firmware"));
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
