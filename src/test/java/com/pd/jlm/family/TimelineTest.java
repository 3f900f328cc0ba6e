/*
 * Exercises the family timeline under Robolectric. Each test seeds the server's timeline list for
 * user A through Run.timeline, opens Home with Run.home, and then drives the family tab's list
 * through load more, pull-to-refresh and the filter popup, reading the rows through Run.rows and
 * Run.contents. Items go into the server list newest first, and the assertions show a page holds
 * ten rows. post composes items in AddDynamicActivity with a location fix from Places, a Rows
 * gallery, a recorded voice file and a camera capture, then checks what the server stored.
 * viewAndPlay opens a picture full screen, saves it to two different gallery providers, and plays
 * a voice clip and a video. NATIVE graphics mode is used where real bitmaps are encoded or
 * decoded.
 */
package com.pd.jlm.family;

import static com.pd.jlm.family.Run.A;
import static com.pd.jlm.family.Run.item;
import static com.pd.jlm.family.Run.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.album.PictureStore;
import com.pd.jlm.ui.activity.AddDynamicActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.ImageViewActivity;
import com.pd.jlm.util.RecodeUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.HostServer;

/** The family timeline jobs F9 to F11, from Home's family tab, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class TimelineTest {

    /**
     * Built anew for every test, so each test starts with an empty server and reset app statics.
     */
    private Run run;

    @Before
    public void setUp() throws Exception {
        run = new Run();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Items of one type numbered from..to-1, newest first. */
    private static List<JsonObject> items(String type, int from, int to) {
        List<JsonObject> out = new ArrayList<>();
        // Counts down so that the list comes out newest first: items("6", 0, 3) gives contents
        // 6#2, 6#1 and 6#0.
        for (int i = to - 1; i >= from; i--) {
            out.add(item("Ann", type, 0, type + "#" + i));
        }
        return out;
    }

    /** Taps the list's "load more" footer, as a user at the end of the list does. */
    private static void loadMore(HomeActivity home) {
        ListView list = Run.fragment(home).getView().findViewById(R.id.load_more_small_image_list_view);
        ListAdapter a = list.getAdapter();
        // list.getAdapter() still includes the footer, so the last position is the load-more
        // footer, and clicking the view built for it requests the next page.
        a.getView(a.getCount() - 1, null, list).performClick();
    }

    /** A pull down on the list. */
    private static void refresh(HomeActivity home) {
        PtrFrameLayout frame = Run.fragment(home).getView().findViewById(R.id.load_more_list_view_ptr_frame);
        // The pull gesture is applied to the refresh frame, with the list as the content that is
        // being pulled.
        AppHost.pull(frame, frame.findViewById(R.id.load_more_small_image_list_view));
    }

    private static void filter(HomeActivity home, int entry) {
        // The ivSX button opens a popup, and the entry is clicked in the popup that opened most
        // recently.
        Run.fragment(home).getView().findViewById(R.id.ivSX).performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    private static boolean rows(HomeActivity home, int n) {
        // Waits up to 6000 ms for exactly n rows, so a list that overshoots n also fails.
        return AppHost.until(() -> Run.rows(home).size() == n, 6000);
    }

    /** F9: the first page, the next page, a refresh that shows a new item, and each filter. */
    @Test
    public void browse() throws Exception {
        // The list is seeded before Home opens, so the first load already sees every item.
        List<JsonObject> timeline = run.timeline(A);
        // Twenty items in total (15 of type 6, 2 of type 3, 3 of type 2): the first page shows 10,
        // and one load more brings all 20.
        timeline.addAll(items("6", 0, 15));
        timeline.addAll(items("3", 0, 2));
        timeline.addAll(items("2", 0, 3));
        HomeActivity home = run.home(A);
        assertTrue(rows(home, 10));
        loadMore(home);
        assertTrue(rows(home, 20));
        // The new item goes in front, and a refresh must drop back to a single page of 10 with it
        // on top.
        timeline.add(0, item("Ann", "6", 0, "new"));
        refresh(home);
        assertTrue(AppHost.until(() -> Run.rows(home).size() == 10 && Run.contents(home).get(0).equals("new"), 3000));
        // Pairs of a filter entry and its expected row count. Photo gives the 2 type-3 items and
        // device the 3 type-2 items. Message gives one page of 10 from the 16 type-6 items, and
        // all gives one page of 10.
        int[][] filters = {{R.id.llXSPhoto, 2}, {R.id.llXSDevice, 3}, {R.id.llXSLiuYan, 10}, {R.id.llXSAll, 10}};
        for (int[] f : filters) {
            filter(home, f[0]);
            assertTrue(rows(home, f[1]));
        }
    }

    /** Paging: load more ends at the last page; a filter stays on through load more and refresh. */
    @Test
    public void pagingEndsAtTheLastPageAndKeepsTheFilter() throws Exception {
        List<JsonObject> timeline = run.timeline(A);
        // With the photo filter, the 12 type-3 items fill one page of 10 and then 2 more, while
        // the 22 type-6 items must never appear.
        timeline.addAll(items("6", 0, 22));
        timeline.addAll(items("3", 0, 12));
        HomeActivity home = run.home(A);
        filter(home, R.id.llXSPhoto);
        assertTrue(rows(home, 10));
        loadMore(home);
        assertTrue(rows(home, 12));
        loadMore(home);
        // The condition never holds, so this only lets 1500 ms pass, long enough for a wrong extra
        // page to arrive before the count is checked.
        AppHost.until(() -> false, 1500);
        assertEquals(12, Run.rows(home).size());
        refresh(home);
        // The refresh keeps the filter and goes back to the first page: 10 photo rows.
        assertTrue(AppHost.until(() -> Run.rows(home).size() == 10, 3000));
        List<String> photos = new ArrayList<>();
        // Expected rows are upload_image texts for 3#11 down to 3#2, the ten newest photo items.
        for (int i = 11; i > 1; i--) {
            photos.add(string(R.string.upload_image, "3#" + i));
        }
        assertEquals(photos, Run.contents(home));
        // The filter label still names the photo filter after the refresh.
        assertEquals(string(R.string.home_sx_photo),
                ((TextView) Run.fragment(home).getView().findViewById(R.id.tvDynamic)).getText().toString());
        // after the refresh the later pages can be loaded again
        loadMore(home);
        assertTrue(rows(home, 12));
    }

    /** How each row type is shown: codes, device events, uploads, fixed senders and the media. */
    @Test
    public void rowTypes() throws Exception {
        List<JsonObject> t = run.timeline(A);
        // A type-1 item's content is a code that the row shows through RecodeUtil.getStringByCode.
        // Its nickname is shown without the "+86-" prefix, and its address is shown as well.
        JsonObject code = item("+86-13800000002", "1", 0, "1056");
        code.addProperty("address", "Road 1");
        t.add(code);
        // Type-2 items with opcodes 2, 3 and 4 are device added, renamed and deleted. For a
        // rename, the content "Door,Gate" is split at the comma into the old and new names.
        t.add(item("Ann", "2", 2, "Door"));
        t.add(item("Ann", "2", 3, "Door,Gate"));
        t.add(item("Ann", "2", 4, "Gate"));
        // A type-3 item's content is a count, and the row shows it as "Uploaded 4 photos".
        t.add(item("Ann", "3", 0, "4"));
        // This nickname is shown as R.string.home_me, which the check on row 5 confirms.
        t.add(item("我", "6", 0, "hello"));
        JsonObject fixed = item("胖豆管家", "6", 0, "ignored");
        // With this user_id, the row ignores its content, shows R.string.pandou_m1 and uses the
        // app name as the sender.
        fixed.addProperty("user_id", "123456789");
        t.add(fixed);
        JsonObject image = item("Ann", "6", 0, "pic");
        image.addProperty("image", HostServer.fileUrl("p.jpg"));
        t.add(image);
        JsonObject video = item("Ann", "6", 0, "clip");
        video.addProperty("vide", HostServer.fileUrl("v.mp4"));
        t.add(video);
        JsonObject audio = item("Ann", "6", 0, "");
        // The number after the underscore in the audio file name is shown as its length: a_12.aac
        // shows 12".
        audio.addProperty("audio", HostServer.fileUrl("a_12.aac"));
        t.add(audio);
        HomeActivity home = run.home(A);
        // Items appended with t.add keep their order, so the first one added is row 0.
        assertTrue(rows(home, 10));
        Context c = AppHost.app();
        assertEquals(Arrays.asList(RecodeUtil.getStringByCode(c, 1056, ""), string(R.string.add_xx_device_succ, "Door"),
                string(R.string.device_xx_rename, "Door", "Gate"), string(R.string.del_xx_device, "Gate"), "Uploaded 4 photos", "hello",
                string(R.string.pandou_m1), "pic", "clip", ""), Run.contents(home));
        List<View> rows = Run.rows(home);
        String[] names = new String[rows.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) rows.get(i).findViewById(R.id.tvNickname)).getText().toString();
        }
        assertEquals("13800000002", names[0]);
        assertEquals(string(R.string.home_me), names[5]);
        assertEquals(string(R.string.app_name), names[6]);
        TextView address = rows.get(0).findViewById(R.id.tvAddress);
        assertEquals(View.VISIBLE, address.getVisibility());
        assertEquals("Road 1", address.getText().toString());
        // The address view is hidden on rows whose address is empty, and the image view is hidden
        // on rows without media.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.tvAddress).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ivImg).getVisibility());
        assertEquals(View.VISIBLE, rows.get(7).findViewById(R.id.ivImg).getVisibility());
        // An image row keeps its URL as the tag of the image view, while a video row shows the
        // R.drawable.video resource.
        assertEquals(HostServer.fileUrl("p.jpg"), rows.get(7).findViewById(R.id.ivImg).getTag());
        assertEquals(R.drawable.video, shadowOf(((ImageView) rows.get(8).findViewById(R.id.ivImg)).getDrawable())
                .getCreatedFromResId());
        assertEquals(View.VISIBLE, rows.get(9).findViewById(R.id.llAudio).getVisibility());
        assertEquals(View.GONE, rows.get(9).findViewById(R.id.ivImg).getVisibility());
        assertEquals("12\"", ((TextView) rows.get(9).findViewById(R.id.tvLen)).getText().toString());
    }

    private static void write(File f, byte[] data) throws Exception {
        // Creates any missing parent folders so that files can be written into new folders on the
        // external storage directory.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    private static byte[] png() {
        // A 40 by 30 picture; viewAndPlay checks for the width of 40 once the viewer has decoded
        // it.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff33aa66);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static AddDynamicActivity compose(HomeActivity home) {
        // Opens the composer from the family tab and waits up to 3000 ms until it shows the
        // address from Places.here, so every post carries that address.
        Run.fragment(home).getView().findViewById(R.id.ivPhoto).performClick();
        AddDynamicActivity add = (AddDynamicActivity) AppHost.follow(100);
        TextView address = add.findViewById(R.id.tvAddressContent);
        assertTrue(AppHost.until(() -> "1 Bund Road".equals(address.getText().toString()), 3000));
        return add;
    }

    private static void sent(AddDynamicActivity add) {
        // A post counts as sent only when the send_succ toast appears and the composer is
        // finishing.
        assertTrue(Run.toast(string(R.string.send_succ)));
        assertTrue(add.isFinishing());
    }

    /** F10: a text, a photo from the gallery, a voice clip and a video, each with the address. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void post() throws Exception {
        // The fix must be set before the first compose, because the composer reads its address
        // when it opens.
        Places.here(31.2304, 121.4737, "1 Bund Road");
        // Posts reach the server list at index 0, so timeline.get(0) is always the latest post.
        List<JsonObject> timeline = run.timeline(A);
        HomeActivity home = run.home(A);
        File sd = Environment.getExternalStorageDirectory();

        AddDynamicActivity add = compose(home);
        ((EditText) add.findViewById(R.id.etContent)).setText("Hello");
        add.findViewById(R.id.btnRight).performClick();
        sent(add);
        assertEquals("Hello", timeline.get(0).get("content").getAsString());
        assertEquals("1 Bund Road", timeline.get(0).get("address").getAsString());

        add = compose(home);
        // The picture file and the gallery row pointing at it are both created before the picker
        // is opened; the row gets id 1.
        File pic = new File(sd, "DCIM/pic.png");
        write(pic, png());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, pic.getPath());
        Rows.at(MediaStore.AUTHORITY, MediaStore.Images.Media.DATA).add(row);
        add.findViewById(R.id.ivImages).performClick();
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectPic).performClick();
        // The request intent is kept so that each picker result can be delivered against it.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        // an item the gallery has no row for gives no picture, only the tip
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2")));
        assertTrue(Run.toast(string(R.string.dynamic_select_pic_type_error)));
        // Id 1 is the gallery row added above, so this pick resolves to the written picture.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        add.findViewById(R.id.btnRight).performClick();
        sent(add);
        String image = timeline.get(0).get("image").getAsString();
        // The server keeps uploads under the last segment of their URL, and the stored picture
        // must not be empty.
        assertTrue(run.server.files.get(image.substring(image.lastIndexOf('/') + 1)).length > 0);

        add = compose(home);
        // Switches to voice input. Holding the talk button for 1100 ms while the recording file is
        // written yields a post whose audio name ends in "_1.aac", so 1100 ms counts as one
        // second.
        add.findViewById(R.id.ivKeyBoard).performClick();
        View talk = add.findViewById(R.id.ivBtnYy);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        write(new File(sd, "D5Home/audio.aac"), new byte[] {1, 2, 3});
        AppHost.run(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        sent(add);
        assertTrue(timeline.get(0).get("audio").getAsString().endsWith("_1.aac"));
        assertEquals("1 Bund Road", timeline.get(0).get("address").getAsString());

        add = compose(home);
        add.findViewById(R.id.ivVideo).performClick();
        // The capture request must be for video and carry EXTRA_OUTPUT. The test writes the clip
        // to that URI itself and then returns RESULT_OK.
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream o = AppHost.app().getContentResolver().openOutputStream(out)) {
            o.write(new byte[] {9, 8, 7, 6});
        }
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, new Intent());
        sent(add);
        String video = timeline.get(0).get("vide").getAsString();
        // The server's stored bytes must be exactly the four bytes written to the capture URI.
        assertArrayEquals(new byte[] {9, 8, 7, 6}, run.server.files.get(video.substring(video.lastIndexOf('/') + 1)));
    }

    /** F11: a timeline picture full screen and saved to the gallery; a voice clip and a video played. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewAndPlay() throws Exception {
        // The server's files map serves these bytes at their HostServer.fileUrl.
        run.server.files.put("p.png", png());
        run.server.files.put("v.mp4", new byte[] {4, 5, 6});
        List<JsonObject> t = run.timeline(A);
        JsonObject image = item("Ann", "6", 0, "pic");
        image.addProperty("image", HostServer.fileUrl("p.png"));
        JsonObject video = item("Ann", "6", 0, "clip");
        video.addProperty("vide", HostServer.fileUrl("v.mp4"));
        JsonObject audio = item("Ann", "6", 0, "voice");
        audio.addProperty("audio", HostServer.fileUrl("a_3.aac"));
        t.addAll(Arrays.asList(image, video, audio));
        HomeActivity home = run.home(A);
        assertTrue(rows(home, 3));

        Run.rows(home).get(0).findViewById(R.id.ivImg).performClick();
        // Clicking the first row's image opens ImageViewActivity, and the wait lasts until the
        // downloaded picture is decoded at its width of 40.
        ImageViewActivity viewer = (ImageViewActivity) AppHost.follow(100);
        ImageView photo = viewer.findViewById(R.id.iv);
        assertTrue(AppHost.until(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40, 4000));
        // a gallery that stores no files: the save fails and says so
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
        viewer.findViewById(R.id.ivRight).performClick();
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSave).performClick();
        assertTrue(Run.toast(string(R.string.caozuo_failed)));
        // A Rows provider registered under the same authority replaces the failing gallery. The
        // save then succeeds, adds one row, and file(1) finds non-empty content.
        Rows gallery = Rows.at(MediaStore.AUTHORITY, MediaStore.Images.Media.DATA);
        viewer.findViewById(R.id.ivRight).performClick();
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSave).performClick();
        assertTrue(Run.toast(string(R.string.save_succ)));
        assertEquals(1, gallery.count());
        assertTrue(gallery.file(1).length() > 0);

        List<MediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected, and the voice URL is given a 3000 ms duration
        // so that the shadow player can prepare it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HostServer.fileUrl("a_3.aac")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voice = Run.rows(home).get(2).findViewById(R.id.llAudio);
        // what the app's threads posted is handled first, so the countdown starts on the click
        shadowOf(Looper.getMainLooper()).idle();
        voice.performClick();
        // One second of main-looper time brings the countdown from 3" to 2", and the player must
        // have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals("2\"", ((TextView) voice.findViewById(R.id.tvLen)).getText().toString());

        Run.rows(home).get(1).findViewById(R.id.ivImg).performClick();
        // The video row starts a viewer with type video/mp4. Its URL's host is mapped to the
        // loopback address so the test can fetch the same bytes from the local server.
        Intent play = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("video/mp4", play.getType());
        try (InputStream in = new URL(play.getData().toString().replace("api.server.example", "127.0.0.1")).openStream()) {
            assertArrayEquals(new byte[] {4, 5, 6}, in.readAllBytes());
        }
    }
}
