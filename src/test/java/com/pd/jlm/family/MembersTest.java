package com.pd.jlm.family;

import static com.pd.jlm.family.Run.A;
import static com.pd.jlm.family.Run.B;
import static com.pd.jlm.family.Run.C;
import static com.pd.jlm.family.Run.D;
import static com.pd.jlm.family.Run.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pd.jlm.AppHost;
import com.pd.jlm.D5HomeApplication;
import com.pd.jlm.R;
import com.pd.jlm.ui.activity.AddFamilyMemberActivity;
import com.pd.jlm.ui.activity.DialogActivity;
import com.pd.jlm.ui.activity.FamilyActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.widget.MipcaActivityCaptures;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.HostServer;

/** The family members jobs F1 to F8, from Home's family tab, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    private Run run;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh Run, which is stopped after the test.
        run = new Run();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static void tap(HomeActivity home, int cell) {
        GridView grid = Run.fragment(home).getView().findViewById(R.id.gridView);
        // No view is passed; the grid's listener goes by position alone, and position 0 is the
        // user's own cell.
        grid.performItemClick(null, cell, cell);
        AppHost.run(100);
    }

    private static String me() {
        return string(R.string.home_me);
    }

    private HostServer.User user(String phone) {
        return run.server.usersByPhone.get(phone);
    }

    private boolean invited(String by, String phone) {
        // A phone with no invitations gives an empty list, so the check returns false instead of
        // failing.
        return run.server.invitations.getOrDefault(phone, Collections.emptyList()).contains(by);
    }

    private AddFamilyMemberActivity addScreen(HomeActivity home) {
        Run.fragment(home).getView().findViewById(R.id.ivPlus).performClick();
        return (AddFamilyMemberActivity) AppHost.follow(200);
    }

    /** F1: the grid shows me, two members and the management cell, which opens the whole list. */
    @Test
    public void seeTheFamily() throws Exception {
        run.family(A, B, C, D);
        HomeActivity home = run.home(A);
        // With four in the family, the grid shows me and two others, and its fourth cell, with an
        // empty label, opens the full list of all four.
        assertEquals(Arrays.asList(me(), "13800000002", "13800000003", ""), Run.family(home));
        tap(home, 3);
        FamilyActivity list = (FamilyActivity) AppHost.follow(300);
        assertEquals(Arrays.asList(me(), "13800000002", "13800000003", "13800000004"),
                Run.texts(list.findViewById(R.id.listView), R.id.tvName));
    }

    /** F2: an invitation by typed number, and one from a contact picked in the address book. */
    @Test
    public void addByNumberAndFromContacts() throws Exception {
        run.login(B);
        run.login(C);
        HomeActivity home = run.home(A);
        AddFamilyMemberActivity add = addScreen(home);
        ((EditText) add.findViewById(R.id.etPhone)).setText("13800000002");
        add.findViewById(R.id.btnAdd).performClick();
        assertTrue(Run.toast(string(R.string.add_family_send_ok)));
        assertTrue(add.isFinishing());
        assertTrue(invited(A, B));
        // The invitee gets a push whose action is "1".
        assertEquals("1", run.server.takePushes(B).get(0).get("action").getAsString());

        ContentValues carol = new ContentValues();
        carol.put(Phone.CONTACT_ID, 7);
        carol.put(Phone.DISPLAY_NAME, "Carol");
        // The contact's number carries a country code and spaces; it must reach the field as the
        // bare 11 digits.
        carol.put(Phone.NUMBER, "+86 138 0000 0003");
        // Carol's row goes under the contacts authority, keyed by the contact id 7 that the pick
        // result below names.
        Rows.at(ContactsContract.AUTHORITY, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER).add(carol);
        add = addScreen(home);
        add.findViewById(R.id.btnAddressList).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // No picker runs, so the result is handed back by hand with the contact's URI.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("13800000003", ((EditText) add.findViewById(R.id.etPhone)).getText().toString());
        add.findViewById(R.id.btnAdd).performClick();
        assertTrue(Run.toast(string(R.string.add_family_send_ok)));
        assertTrue(invited(A, C));
    }

    /** The add-member checks: empty, bad, own number and a member already there send nothing. */
    @Test
    public void addMemberChecks() throws Exception {
        run.family(A, B);
        HomeActivity home = run.home(A);
        AddFamilyMemberActivity add = addScreen(home);
        EditText phone = add.findViewById(R.id.etPhone);
        // Each pair is the typed text and the toast it must raise: empty, too short, the user's
        // own number, and a number already in the family, whose message starts with that number.
        String[][] cases = {{"", string(R.string.login_phone_null)}, {"12345", string(R.string.reg_phone_null)},
                {"13800000001", string(R.string.home_add_self)},
                {"13800000002", "13800000002" + string(R.string.home_add_have)}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            add.findViewById(R.id.btnAdd).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Any request has time to come back here, yet the screen must stay open and no invitation
        // list may gain an entry.
        AppHost.run(300);
        assertFalse(add.isFinishing());
        assertTrue(run.server.invitations.values().stream().allMatch(java.util.List::isEmpty));
    }

    /** F3: my own QR code, and an invitation by scanning a member's code with the camera. */
    @Test
    public void addByQrCode() throws Exception {
        run.login(B);
        HomeActivity home = run.home(A);
        AddFamilyMemberActivity add = addScreen(home);
        Bitmap mine = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.ivQR)).getDrawable()).getBitmap();
        int[] pixels = new int[mine.getWidth() * mine.getHeight()];
        mine.getPixels(pixels, 0, mine.getWidth(), 0, 0, mine.getWidth(), mine.getHeight());
        // The add screen's code must read "1_separate_" followed by A; ZXing decodes it from the
        // shown bitmap's pixels.
        assertEquals("1_separate_" + A, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(mine.getWidth(), mine.getHeight(), pixels)))).getText());

        add.findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        MipcaActivityCaptures scanner = (MipcaActivityCaptures) AppHost.follow(100);
        SurfaceView preview = scanner.findViewById(com.pd.R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface never calls its callbacks by itself, so they are called here to let the
        // scanner set up its preview.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // The scanner's camera field gives the preview size that the frame must match.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("1_separate_" + B, size.width, size.height));
        assertTrue(AppHost.until(scanner::isFinishing, 3000));
        // Robolectric does not deliver the scanner's result, so it is handed back to the add
        // screen by hand.
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(Run.toast(string(R.string.add_family_send_ok)));
        assertTrue(invited(A, B));
    }

    /** A camera frame (NV21) that shows a QR code of the text. */
    private static byte[] frame(String text, int w, int h) throws Exception {
        // The code is square, as large as the shorter side, and drawn at the top-left.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; 640 by 480 gives
        // 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 makes every chroma byte neutral, and the loop then overwrites the first w*h bytes
        // with luma.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Dark modules become black luma; everything else, including the area beyond the
                // code, becomes white.
                nv21[y * w + x] = x < m.getWidth() && y < m.getHeight() && m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** F4: the owner renames a member through the member menu. */
    @Test
    public void rename() throws Exception {
        run.family(A, B);
        HomeActivity home = run.home(A);
        tap(home, 1);
        Run.clickDialog(R.id.tvHead);
        EditText name = Run.dialog(R.id.etName).findViewById(R.id.etName);
        // a name set whole past the limit, then a letter typed at the cursor: cut back to 11
        name.setText("Robert Robertson");
        name.getText().insert(name.getSelectionStart(), "X");
        // The field keeps the first 11 characters of the text that was set, and the typed X is
        // gone.
        assertEquals("Robert Robe", name.getText().toString());
        name.setText("Bob");
        Run.clickDialog(R.id.btnRight);
        assertTrue(Run.toast(string(R.string.fm_nickname_succ)));
        // The new name must reach the server first and then appear in Home's grid.
        assertEquals("Bob", user(B).nickname);
        assertTrue(AppHost.until(() -> Run.family(home).contains("Bob"), 3000));
    }

    /** F5: the owner removes a member after confirming. */
    @Test
    public void remove() throws Exception {
        run.family(A, B, C);
        HomeActivity home = run.home(A);
        tap(home, 1);
        // In the member menu, tvDel asks to remove the member and the confirm dialog's right
        // button goes ahead.
        Run.clickDialog(R.id.tvDel);
        Run.clickDialog(R.id.btnRight);
        // The removed number leaves the grid, and the remaining member moves into cell 1.
        assertTrue(AppHost.until(() -> Run.family(home).equals(Arrays.asList(me(), "13800000003")), 3000));
        assertFalse(run.together(A, B));
    }

    /** Who may do what: the owner renames and removes members; a member renames only; one alone changes the head only. */
    @Test
    public void menusFollowTheRole() throws Exception {
        run.family(A, B, C);
        run.login(D);
        // Each row gives whose Home to open, which cell to tap, the menu's head text, and its
        // delete text, or null when the delete line must be hidden; cell 0 is the user's own.
        String[][] expected = {
                {A, "1", string(R.string.fm_modify_name), string(R.string.delete_members)},
                {A, "0", string(R.string.modify_head), string(R.string.disband_familys)},
                {B, "1", string(R.string.fm_modify_name), null},
                {B, "0", string(R.string.modify_head), string(R.string.quite_familys)},
                {D, "0", string(R.string.modify_head), null}};
        for (String[] e : expected) {
            HomeActivity home = run.home(e[0]);
            tap(home, Integer.parseInt(e[1]));
            android.app.Dialog menu = Run.dialog(R.id.tvHead);
            assertEquals(e[2], ((android.widget.TextView) menu.findViewById(R.id.tvHead)).getText().toString());
            View del = menu.findViewById(R.id.tvDel);
            assertEquals(e[3] == null ? View.GONE : View.VISIBLE, del.getVisibility());
            if (e[3] != null) {
                assertEquals(e[3], ((android.widget.TextView) del).getText().toString());
            }
            // The menu and every screen are closed, so the next row starts with a fresh Home.
            menu.dismiss();
            AppHost.finishAll();
        }
    }

    /** F6: my avatar from a gallery pick goes up and is shown in my cell. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAvatar() throws Exception {
        HomeActivity home = run.home(A);
        tap(home, 0);
        Run.clickDialog(R.id.tvHead);
        // Tapping the head line on the user's own cell starts a gallery pick for a result.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(AppHost.app().getCacheDir(), "face.png");
        // Native graphics mode makes the PNG really encode here and decode in the app.
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(Run.toast(string(R.string.my_center_head_succ)));
        // Whatever was picked, the server keeps the avatar as a .jpg, and Home's static USER_HEAD
        // holds the same URL.
        assertTrue(user(A).user_head.endsWith(".jpg"));
        assertEquals(user(A).user_head, HomeActivity.USER_HEAD);
        // The stored file's name is the part of the URL after the last slash.
        assertNotNull(run.server.files.get(user(A).user_head.substring(user(A).user_head.lastIndexOf('/') + 1)));
        GridView grid = Run.fragment(home).getView().findViewById(R.id.gridView);
        // Cell 0's image view is polled until the loader shows the uploaded picture rounded.
        assertTrue(AppHost.until(() -> {
            ImageView head = grid.getChildCount() > 0 ? grid.getChildAt(0).findViewById(R.id.ivHead) : null;
            return head != null && head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
        }, 4000));
    }

    /** F6 from the whole list: a picked item the gallery has no path for changes nothing. */
    @Test
    public void avatarPickWithoutAPath() throws Exception {
        run.family(A, B, C, D);
        HomeActivity home = run.home(A);
        tap(home, 3);
        FamilyActivity list = (FamilyActivity) AppHost.follow(300);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Run.clickDialog(R.id.tvHead);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        // The store is set up with the data column but no rows, so looking up item 1 finds no
        // path.
        Rows.at(MediaStore.AUTHORITY, MediaStore.Images.Media.DATA);
        String head = user(A).user_head;
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        AppHost.run(300);
        // The server's avatar must be unchanged.
        assertEquals(head, user(A).user_head);
    }

    /** F7: the owner disbands the family; a member leaves it. */
    @Test
    public void disbandAndLeave() throws Exception {
        run.family(A, B, C);
        HomeActivity home = run.home(B);
        // On B's own cell, the menu's delete line leaves the family.
        tap(home, 0);
        Run.clickDialog(R.id.tvDel);
        Run.clickDialog(R.id.btnRight);
        assertTrue(Run.toast(string(R.string.action_succ)));
        // After leaving, B's grid holds only me.
        assertTrue(AppHost.until(() -> Run.family(home).equals(Collections.singletonList(me())), 3000));
        assertFalse(run.together(A, B));
        AppHost.finishAll();

        HomeActivity owner = run.home(A);
        // A's own cell offers disbanding; afterwards A's grid holds only me and C is no longer
        // with A.
        tap(owner, 0);
        Run.clickDialog(R.id.tvDel);
        Run.clickDialog(R.id.btnRight);
        assertTrue(Run.toast(string(R.string.action_succ)));
        assertTrue(AppHost.until(() -> Run.family(owner).equals(Collections.singletonList(me())), 3000));
        assertFalse(run.together(A, C));
    }

    /** F8: a join request refused from Home's dialog and one accepted from DialogActivity. */
    @Test
    public void answerJoinRequests() throws Exception {
        run.login(B);
        // C and then A invite B, and each invitation leaves a push for B in that order.
        run.invite(C, B);
        run.invite(A, B);
        java.util.List<com.google.gson.JsonObject> pushes = run.server.takePushes(B);
        // The first push is set in PUSH_JSON before Home starts, so Home opens with it as a dialog
        // whose text starts with the inviter in brackets.
        D5HomeApplication.PUSH_JSON = new JSONObject(pushes.get(0).toString());
        HomeActivity home = run.home(B);
        String text = ((android.widget.TextView) Run.dialog(R.id.tvContent).findViewById(R.id.tvContent))
                .getText().toString();
        assertTrue(text, text.startsWith("[" + C + "]"));
        // The left button refuses: the invitation is removed and the two are not joined.
        Run.clickDialog(R.id.btnLeft);
        assertTrue(Run.toast(string(R.string.action_succ)));
        assertFalse(invited(C, B));
        assertFalse(run.together(C, B));

        // The second push reaches DialogActivity as its json extra, and there the right button
        // accepts.
        DialogActivity dialog = AppHost.launch(DialogActivity.class,
                new Intent(AppHost.app(), DialogActivity.class).putExtra("json", pushes.get(1).toString()), 100);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnLeft).getVisibility());
        dialog.findViewById(R.id.btnRight).performClick();
        assertTrue(Run.toast(string(R.string.action_succ)));
        assertTrue(run.together(A, B));
        assertFalse(invited(A, B));
        // Home, still open, comes to list the new member's number.
        assertTrue(AppHost.until(() -> Run.family(home).contains("13800000001"), 3000));
    }
}
