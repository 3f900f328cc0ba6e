/*
 * Covers both ends of door sharing. One test reads the QR bitmap from the settings' share dialog,
 * decodes it with ZXing, decrypts it with D5HomeCoder and checks the JSON fields. The other tests
 * build encrypted payloads, render them as camera frames with Adding.qrFrame and feed them to the
 * add screen. They then check its toast, whether it finishes, and the stored AP device list.
 */
package com.pd.plugin.jlm.adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.plugin.jlm.activity.ApDeviceControlActivity;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.widget.D5HomeCoder;
import com.pd.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** D14 sharing an AP door as a QR code, D4 adding a door from such a code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshScans.class)
public class QrShareTest {

    /**
     * Frame size passed to Adding.qrFrame for every scanned code.
     */
    static final int W = 640, H = 480;

    Adding world;

    @Before
    public void setUp() throws Exception {
        world = new Adding();
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    /** D14: the settings' share row shows the QR code of the coded {m, s, b, p}. */
    @Test
    public void sharesTheApDoorAsAQrCode() throws Exception {
        world.apDoor("JGM_C3", "ACCF236686C3", "127.0.0.1", "gate-pass-9");
        Bitmap qr = share(AppHost.home(Adding.PHONE), "JGM_C3");
        // The QR text is not JSON itself: it has to be decrypted with D5HomeCoder before
        // JSONObject can parse it.
        JSONObject json = new JSONObject(D5HomeCoder.decrypt(read(qr)));
        assertEquals("8613812345678", json.getString("m"));
        assertEquals("JGM_C3", json.getString("s"));
        // The door was registered with an unseparated MAC, yet the shared b field carries the
        // colon-separated form.
        assertEquals("AC:CF:23:66:86:C3", json.getString("b"));
        assertEquals("gate-pass-9", json.getString("p"));
    }

    /**
     * D4: "+", the scan icon, a share code of another phone's door: the door is saved and listed,
     * beside another product's device kept in the same setting.
     */
    @Test
    public void addsTheDoorOfAShareCode() throws Exception {
        // Seeds the stored setting before Home opens with an entry of another product_id. The new
        // door must be appended after it, not replace it.
        new com.pd.jlm.data.Setting(AppHost.app()).setApDevice("[{\"product_id\":7,\"modelType\":1,\"nickname\":\"Lamp\"}]");
        HomeActivity home = AppHost.home(Adding.PHONE);
        Activity add = world.plus(home);
        String code = D5HomeCoder.encrypt(
                "{\"m\":\"8613900000000\",\"s\":\"JGM_E5\",\"b\":\"AC:CF:23:66:86:E5\",\"p\":\"gate-pass-5\"}");
        Adding.scan(add, Adding.qrFrame(code, W, H));
        assertTrue(add.isFinishing());
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        assertEquals("Lamp", Adding.apDevices().get(0).getNickName());
        DeviceScanResult saved = Adding.apDevices().get(1);
        assertEquals("JGM_E5", saved.getSsid());
        assertEquals("AC:CF:23:66:86:E5", saved.getBssid());
        assertEquals("gate-pass-5", saved.getPassword());
        // This code's m differs from the one otherCodesAndThisPhonesCode scans, and here the door
        // is saved unlocked.
        assertFalse(saved.isLocked());
        AppHost.resume(home);
        assertTrue(AppHost.until(() -> AppHost.texts(home).contains("JGM_E5"), 3000));
    }

    /** Codes that are no share payload add nothing; a code that names this phone saves its door locked. */
    @Test
    public void otherCodesAndThisPhonesCode() throws Exception {
        HomeActivity home = AppHost.home(Adding.PHONE);
        Activity add = world.plus(home);
        // Two rejected codes in a row: a plain URL, then a coded payload whose b field is empty.
        // The toast check sees the latest toast, and the screen must stay open for another scan.
        Adding.scan(add, Adding.qrFrame("http://example.com/door", W, H));
        Adding.scan(add, Adding.qrFrame(D5HomeCoder.encrypt("{\"m\":\"8613812345678\",\"s\":\"JGM_C3\",\"b\":\"\",\"p\":\"x\"}"), W, H));
        assertEquals("Adding the device failed", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(Adding.apDevices().isEmpty());

        Adding.scan(add, Adding.qrFrame(D5HomeCoder.encrypt(
                "{\"m\":\"8613812345678\",\"s\":\"JGM_C3\",\"b\":\"AC:CF:23:66:86:C3\",\"p\":\"gate-pass-9\"}"), W, H));
        assertTrue(add.isFinishing());
        // Only the coded payload carrying every field is saved, and it is saved locked.
        assertTrue(Adding.apDevices().get(0).isLocked());
    }

    /** Home's AP door, its settings, the share row: the QR code the dialog shows. */
    Bitmap share(HomeActivity home, String name) {
        // Each step waits for the next one: follow(300) returns the activity that the settings
        // click started, and run(300) lets the dialog appear before it is read.
        ApDeviceControlActivity control = world.openApDoor(home, name);
        control.findViewById(R.id.ivRight).performClick();
        Activity set = AppHost.follow(300);
        set.findViewById(R.id.rlShare).performClick();
        AppHost.run(300);
        ShareDialog dialog = (ShareDialog) Adding.dialog();
        assertTrue(dialog.isShowing());
        // The casts expect the ivQR view to hold a BitmapDrawable; any other drawable throws
        // ClassCastException and fails the test.
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.ivQR)).getDrawable()).getBitmap();
    }

    static String read(Bitmap qr) throws Exception {
        // Pixels are copied row by row with the bitmap width as stride, which is the packed ARGB
        // layout that RGBLuminanceSource takes.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader. A bitmap with no
        // readable code throws, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
    }
}
