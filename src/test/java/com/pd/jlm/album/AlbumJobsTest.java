package com.pd.jlm.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.graphics.BitmapFactory;
import android.graphics.Color;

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
import com.pd.jlm.util.RecodeUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/** The album and manage jobs M1 to M4, each from Home's Manage tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {

	private static final String PHONE = "+86-13800000007";
	/**
	 * The footer text the list shows once no page is left to load.
	 */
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
		HomeActivity home = AppHost.home(PHONE);
		// Stores three photos for the number's family, which the grid shows with their three
		// dates, newest first.
		Session.storePhotos(server, PHONE, 3);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(800);
		assertTrue(AppHost.texts(album).containsAll(Arrays.asList("2024-05-03", "2024-05-02", "2024-05-01")));

		// open the first photo, page to the second, save it, then delete it from the viewer
		GridView grid = (GridView) album.findViewById(R.id.load_more_grid_view);
		grid.getChildAt(0).findViewById(R.id.rlImg).performClick();
		PhotoImageViewActivity viewer = AppHost.next(PhotoImageViewActivity.class, 2000);
		PhotoImageViewPager pager = (PhotoImageViewPager) viewer.findViewById(R.id.viewpager);
		// The viewer pages over all three photos, not only the one tapped.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppHost.run(300);
		viewer.findViewById(R.id.ivRight).performClick();
		popupButton(R.id.btnSave).performClick();
		// The saved copy takes the photo's stored name with ".png" added, in the SaveImgCache
		// folder of the app's cache directory.
		File saved = new File(StorageUtils.getOwnCacheDirectory(AppHost.app(), "D5Home/SaveImgCache"), "seed1.jpg.png");
		assertTrue("saved " + saved, saved.length() > 0);
		viewer.findViewById(R.id.ivRight).performClick();
		// In this popup btnShare leads to a confirmation dialog whose btnRight removes the current
		// photo.
		popupButton(R.id.btnShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		AppHost.run(1500);
		assertTrue(viewer.isFinishing());
		// The photo paged to, p1, is gone from the server, and the viewer closed itself.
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

	/** M2: nothing ticked gives its tip; the ticked pictures go up one by one in that order, under one timeline item. */
	@Test
	public void m2UploadPhotosFromThePhone() throws Exception {
		HomeActivity home = AppHost.home(PHONE);
		// The four pictures are made with the widths 40, 50, 60 and 70, which later identify each
		// upload.
		Session.takePictures(40, 50, 60, 70);
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(500);
		assertEquals(View.VISIBLE, album.findViewById(R.id.tvNoPhoto).getVisibility());

		album.findViewById(R.id.ivRight).performClick();
		AddPhotoActivity add = AppHost.next(AddPhotoActivity.class, 2000);
		add.findViewById(R.id.btnRight).performClick();
		// Sending with nothing picked only gives the photo_no tip.
		assertEquals(add.getString(R.string.photo_no), ShadowToast.getTextOfLatestToast());
		GridView tiles = (GridView) add.findViewById(R.id.gridView);
		tiles.getChildAt(0).findViewById(R.id.rlItem).performClick();
		PhotoAlbumActivity picker = AppHost.next(PhotoAlbumActivity.class, 2000);
		GridView pictures = (GridView) picker.findViewById(R.id.gvAlbum);
		assertEquals(4, pictures.getAdapter().getCount());
		// newest first: 70, 60, 50, 40; tick 50, 70, 60 and 40, then untick 60
		for (int position : new int[] {2, 0, 1, 3, 1}) {
			Session.tick(pictures, position);
		}
		picker.findViewById(R.id.btnAlbumOk).performClick();
		AppHost.run(300);
		assertTrue(picker.isFinishing());
		// Four tiles: the three picked pictures plus the one that opens the picker.
		assertEquals(4, tiles.getAdapter().getCount());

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
				// The server keeps file bytes under the last path part of the image URL.
				byte[] jpeg = server.files.get(url.substring(url.lastIndexOf('/') + 1));
				// Inserting at the front reverses the server's list, which turns it into upload
				// order for the comparison below.
				widths.add(0, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
				messageIds.add(photo.get("message_id").getAsString());
			}
			for (JsonObject item : family.news) {
				if ("3".equals(item.get("type").getAsString())) {
					uploads.add(item);
				}
			}
		}
		// Uploads kept the tick order; the unticked 60 was never sent.
		assertEquals(Arrays.asList(50, 70, 40), widths);
		// All three photos carry one message id, and exactly one timeline item of type "3" refers
		// to it.
		assertEquals(1, messageIds.size());
		assertEquals(1, uploads.size());
		assertEquals("3", uploads.get(0).get("content").getAsString());
		assertEquals(messageIds.iterator().next(), uploads.get(0).get("message_id").getAsString());
		assertEquals(View.GONE, album.findViewById(R.id.tvNoPhoto).getVisibility());
		// Back on the album, the empty tip is hidden and the grid holds the three uploads.
		assertEquals(3, Session.items((GridView) album.findViewById(R.id.load_more_grid_view)));
	}

	/** M2: a picture that cannot be read stops the run with its tip; the next run sends them all, from the first. */
	@Test
	public void m2AnUnreadablePictureStopsTheRunAndTheNextStartsOver() throws Exception {
		HomeActivity home = AppHost.home(PHONE);
		List<String> paths = Session.takePictures(40, 50);
		// Three bytes that no decoder accepts replace the second picture.
		Files.write(Paths.get(paths.get(1)), new byte[] {1, 2, 3});
		PhotoActivity album = Session.openManageRow(home, R.id.rlPhoto, PhotoActivity.class);
		AppHost.run(500);
		album.findViewById(R.id.ivRight).performClick();
		AddPhotoActivity add = AppHost.next(AddPhotoActivity.class, 2000);
		((GridView) add.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.rlItem).performClick();
		PhotoAlbumActivity picker = AppHost.next(PhotoAlbumActivity.class, 2000);
		GridView pictures = (GridView) picker.findViewById(R.id.gvAlbum);
		// Newest first, position 1 is the 40 picture and position 0 the broken 50, so 40 goes up
		// before the run stops.
		Session.tick(pictures, 1);
		Session.tick(pictures, 0);
		picker.findViewById(R.id.btnAlbumOk).performClick();
		AppHost.run(300);

		add.findViewById(R.id.btnRight).performClick();
		AppHost.run(1500);
		assertEquals(add.getString(R.string.upload_file_failed), ShadowToast.getTextOfLatestToast());
		// The failure also dismisses the loading dialog and keeps the screen open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());

		// Replaced by a valid picture of width 50.
		Files.write(Paths.get(paths.get(1)), Session.jpeg(Color.GREEN, 50));
		add.findViewById(R.id.btnRight).performClick();
		AppHost.run(2000);
		assertTrue(add.isFinishing());
		List<Integer> widths = new ArrayList<>();
		synchronized (server) {
			for (JsonObject photo : server.families.get(server.usersByPhone.get(PHONE).familyId).photos) {
				String url = photo.get("image").getAsString();
				byte[] jpeg = server.files.get(url.substring(url.lastIndexOf('/') + 1));
				widths.add(0, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
			}
		}
		// The first run's 40 stays on the server, and the second run sent 40 and 50 again from the
		// start.
		assertEquals(Arrays.asList(40, 40, 50), widths);
	}

	/** M3 when the server refuses (the number signed in on another phone): its tip, and the loading dialog ends. */
	@Test
	public void m3ARefusalEndsTheWait() throws Exception {
		HomeActivity home = AppHost.home(PHONE);
		// The same number signs in from another phone, so the server refuses this phone's next
		// request.
		new OtherPhone(PHONE);
		SysMessageActivity messages = Session.openManageRow(home, R.id.rlMessage, SysMessageActivity.class);
		AppHost.run(800);
		// The toast is the app's text for code 1002.
		assertEquals(RecodeUtil.getStringByCode(messages, 1002, ""), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void m3ReadTheSystemMessagesPageByPage() throws Exception {
		HomeActivity home = AppHost.home(PHONE);
		for (int i = 0; i < 12; i++) {
			// Twelve numbers, ending 10 to 21, each invite this number, so twelve system messages
			// exist.
			new OtherPhone("+86-139000000" + (10 + i)).invite(PHONE);
		}
		SysMessageActivity messages = Session.openManageRow(home, R.id.rlMessage, SysMessageActivity.class);
		AppHost.run(800);
		ListView list = (ListView) messages.findViewById(R.id.load_more_small_image_list_view);
		// The first page holds ten, newest first; loading more adds the last two and shows
		// ALL_LOADED.
		assertEquals(10, Session.items(list));
		assertTrue(AppHost.texts(messages).contains("+86-13900000021 joined the family."));
		assertEquals(ALL_LOADED, Session.loadMore(list));
		assertEquals(12, Session.items(list));
		// Scrolls to the last row so the oldest message is laid out and its text can be read.
		list.setSelection(11);
		AppHost.run(200);
		assertTrue(AppHost.texts(messages).contains("+86-13900000010 joined the family."));
		// a pull down starts again at the first page, and the second can be loaded again
		AppHost.pull(messages.findViewById(R.id.load_more_list_view_ptr_frame), list);
		assertTrue(AppHost.until(() -> Session.items(list) == 10, 3000));
		Session.loadMore(list);
		assertEquals(12, Session.items(list));
	}

	@Test
	public void m4SendFeedbackAndReadTheAnswers() throws Exception {
		HomeActivity home = AppHost.home(PHONE);
		FeedbackActivity feedback = Session.openManageRow(home, R.id.rlFeedback, FeedbackActivity.class);
		AppHost.run(500);
		feedback.findViewById(R.id.tvSend).performClick();
		// Sending empty input only gives the input_null tip.
		assertEquals(feedback.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.etInput)).setText("The door stops half way");
		feedback.findViewById(R.id.tvSend).performClick();
		AppHost.run(1000);
		List<String> texts = AppHost.texts(feedback);
		// Right after sending, the list shows the message and the app's automatic pd_kefu_answer.
		assertTrue(texts.toString(), texts.contains("The door stops half way")
				&& texts.contains(feedback.getString(R.string.pd_kefu_answer)));

		// The answer is added on the server only; the screen is closed and reopened so it loads
		// the thread again.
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
		// The latest popup must be showing; the button is looked up in its content view.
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
