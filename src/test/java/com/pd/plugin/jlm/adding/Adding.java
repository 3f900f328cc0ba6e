/*
 * Shared setup for the adding tests. It resets the app's process-wide statics and starts
 * HostServer and RelayStub, wiring the relay's port into the server before it starts. It keeps
 * every DoorStub it makes so stop can end them. It plays the system's part for Wi-Fi through
 * Robolectric shadows: the connection info, DHCP gateway, active network and scan results, plus
 * the join the app asks for, which completeJoin settles against the hotspots in air and the doors'
 * AP passwords. The rest walks screens (device tab, "+", door rows), hands results between
 * activities, reads the saved AP doors, and feeds the scanner camera NV21 frames built from a QR
 * code or bitmap.
 */
package com.pd.plugin.jlm.adding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.plugin.jlm.activity.ApDeviceControlActivity;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.util.GsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.DoorStub;
import standin.HostServer;
import standin.RelayStub;

/**
 * The adding tests' world: the server and relay stand-ins, the doors, the phone's Wi-Fi as the
 * system would report it, and the way in: log in through LoadingActivity, Home's device tab, "+".
 */
public class Adding {

    /**
     * The login phone used by the tests; the server's family for this user is what the adding
     * tests check.
     */
    public static final String PHONE = "+86-13812345678";
    public static final String HOME_SSID = "HomeNet";
    public static final String HOME_BSSID = "a4:56:02:11:22:33";
    public static final String HOME_PWD = "home-pass-1";

    public final RelayStub relay;
    public final HostServer server;
    /**
     * Every door made through door(); doorOf and stop go through this list, so doors made
     * otherwise are neither matched nor stopped.
     */
    public final List<DoorStub> doors = new ArrayList<>();
    /** The hotspots the phone's scan sees. */
    public final List<ScanResult> air = new ArrayList<>();

    public Adding() throws Exception {
        // Runs before anything starts, so no statics from an earlier test in the same JVM reach
        // the new server, relay or screens.
        freshProcess();
        relay = new RelayStub();
        server = new HostServer();
        // Set before start, so the server already knows the relay port when it starts.
        server.relayPort = relay.port();
        server.start();
    }

    /** A door on 127.0.0.x whose status goes to every listener on 8996 (loopback broadcast). */
    public DoorStub door(String mac, String ip) {
        DoorStub d = new DoorStub(mac, ip);
        // The door is only registered here, not started; callers call start() themselves.
        d.statusTarget = "127.255.255.255";
        doors.add(d);
        return d;
    }

    public void stop() throws Exception {
        // Screens are finished first, then the doors, server and relay they talk to.
        AppHost.finishAll();
        for (DoorStub d : doors) {
            d.stop();
        }
        server.stop();
        relay.stop();
    }

    /**
     * Statics the app fills once per process (settings file handle, relay address) are set back
     * to what a new process has.
     */
    static void freshProcess() throws Exception {
        // Robolectric runs tests in one JVM, so these statics would otherwise keep an earlier
        // test's values; reflection reaches the private prefer field in both Setting classes.
        for (Class<?> c : new Class<?>[] {com.pd.jlm.data.Setting.class, com.pd.util.Setting.class}) {
            Field f = c.getDeclaredField("prefer");
            f.setAccessible(true);
            f.set(null, null);
        }
        com.pd.jlm.communication.RestClient.AO_TCP_SERVER_IP = null;
        com.pd.jlm.communication.RestClient.DJN_TCP_SERVER_IP = null;
        com.pd.communication.RestClient.AO_TCP_SERVER_IP = null;
        com.pd.communication.RestClient.DJN_TCP_SERVER_IP = null;
    }

    // ---------------------------------------------------------------- the phone's Wi-Fi

    static WifiManager wifiManager() {
        return (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone is on the Wi-Fi ssid/bssid; gateway is the router's (or the door's) address. */
    public static void onWifi(String ssid, String bssid, String gateway) {
        // A fresh WifiInfo each call, so nothing from an earlier network remains.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // A network id and signal are set as well, so the info reads as a live connection and not
        // as an empty one.
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setRssi(-40);
        shadowOf(wifiManager()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // ipInt puts the first octet in the low byte, the order DhcpInfo uses.
        dhcp.gateway = ipInt(gateway);
        shadowOf(wifiManager()).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must be reported as connected Wi-Fi as well, since the connection
        // info alone does not mark the phone as on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The phone is on mobile data only. */
    public static void onMobile() {
        // An empty WifiInfo clears the SSID and BSSID left by an earlier onWifi.
        shadowOf(wifiManager()).setConnectionInfo(ShadowWifiInfo.newInstance());
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A door's soft-AP ("JGM...") as the scan reports it; its BSSID is the door's MAC. */
    public ScanResult hotspot(String ssid, DoorStub door) {
        return hotspot(ssid, macColons(door.mac));
    }

    /** A Wi-Fi network in the air, as the scan reports it. */
    public ScanResult hotspot(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        // Every hotspot is reported as a WPA2-PSK network with a strong signal.
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.level = -45;
        air.add(r);
        // A new list each time, so the shadow holds its own copy; later changes to air reach the
        // scan only through another setScanResults.
        shadowOf(wifiManager()).setScanResults(new ArrayList<>(air));
        return r;
    }

    /**
     * What the system does after the app asked to join a network: if a hotspot of that SSID is
     * in the air and the configured key is its door's AP password, the phone is on it with the
     * door's address as gateway. Returns false when the join fails.
     */
    public boolean completeJoin() {
        WifiInfo now = wifiManager().getConnectionInfo();
        // Connection SSIDs and saved configurations both wrap the SSID in double quotes; the
        // connection's quotes are dropped here and the configuration's matched as written.
        String ssid = now.getSSID().replace("\"", "");
        WifiConfiguration config = null;
        // With no break, the last saved configuration of that SSID wins if there are several.
        for (WifiConfiguration c : wifiManager().getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                config = c;
            }
        }
        for (ScanResult r : air) {
            DoorStub door = doorOf(r.BSSID);
            // The join succeeds only if a hotspot of that SSID belongs to a known door and the
            // saved key is that door's current apPassword in quotes.
            if (r.SSID.equals(ssid) && config != null && door != null
                    && ("\"" + door.apPassword + "\"").equals(config.preSharedKey)) {
                // The door's own address becomes the gateway, so the app reaches the door at the
                // address it uses for the gateway.
                onWifi(ssid, r.BSSID, door.ip);
                return true;
            }
        }
        onWifi(ssid, null, "0.0.0.0");
        return false;
    }

    DoorStub doorOf(String bssid) {
        for (DoorStub d : doors) {
            // Case is ignored, since scan BSSIDs may use either case.
            if (macColons(d.mac).equalsIgnoreCase(bssid)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Inserts a colon between every two characters: "ACCF236686F4" becomes "AC:CF:23:66:86:F4".
     * The input must have an even length; an odd one makes append throw.
     */
    public static String macColons(String mac) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            b.append(i == 0 ? "" : ":").append(mac, i, i + 2);
        }
        return b.toString();
    }

    static int ipInt(String ip) {
        String[] p = ip.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
                | Integer.parseInt(p[3]) << 24;
    }

    // ---------------------------------------------------------------- the way in

    /** Home's device tab, then its "+": returns the screen "+" opens. */
    public Activity plus(HomeActivity home) {
        home.findViewById(com.pd.jlm.R.id.llDevice).performClick();
        // Lets the tab switch settle before "+" is looked up on it.
        AppHost.run(500);
        View add = home.findViewById(com.pd.jlm.R.id.ivAdd);
        add.performClick();
        // Returns the activity AppHost.follow reports after the click, within 500 ms.
        return AppHost.follow(500);
    }

    // ---------------------------------------------------------------- AP doors, dialogs, camera

    /**
     * An AP door this phone set up, saved as ApSetPwdActivity saves it (productId 4, modelType 1,
     * locked, its SSID, BSSID and AP password), with its door answering on ip.
     */
    public DoorStub apDoor(String ssid, String mac, String ip, String password) throws Exception {
        DoorStub d = door(mac, ip);
        d.apPassword = password;
        // Started before its hotspot is published, so the door already answers when the phone
        // joins.
        d.start();
        hotspot(ssid, d);
        DeviceScanResult da = new DeviceScanResult();
        da.setModelType(1);
        da.setNickName(ssid);
        da.setSsid(ssid);
        da.setMac(macColons(mac));
        da.setBssid(macColons(mac));
        da.setProductId(4);
        da.setLocked(true);
        da.setPassword(password);
        // The saved list is read, extended and written back whole, so AP doors added earlier in
        // the same test are kept.
        List<DeviceScanResult> saved = apDevices();
        saved.add(da);
        new com.pd.jlm.data.Setting(AppHost.app()).setApDevice(GsonUtils.getInstance().object2JsonString(saved));
        return d;
    }

    /**
     * Home's device tab, then the row of the AP door named name: its control screen joins the
     * door's hotspot, which the system completes; returns the screen once it shows the door.
     */
    public ApDeviceControlActivity openApDoor(HomeActivity home, String name) {
        ApDeviceControlActivity control = tapDoor(home, name);
        // Plays the system's side of the join the control screen asked for; a refused join fails
        // the test at once.
        if (!completeJoin()) {
            throw new AssertionError("the phone did not join " + name);
        }
        // The wait's result is ignored: the screen is returned even if "Door closed" never shows
        // within 6 s.
        AppHost.until(() -> AppHost.texts(control).contains("Door closed"), 6000);
        return control;
    }

    /** Home's device tab, then the row of the device named name: returns the screen it opens. */
    public static <T extends Activity> T tapDoor(HomeActivity home, String name) {
        home.findViewById(com.pd.jlm.R.id.llDevice).performClick();
        AppHost.run(300);
        GridView grid = home.findViewById(com.pd.jlm.R.id.load_more_grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Every row with that name is clicked; if none matches, nothing is clicked before the
            // follow.
            if (name.equals(((TextView) row.findViewById(com.pd.jlm.R.id.tvName)).getText().toString())) {
                row.findViewById(com.pd.jlm.R.id.rlItem).performClick();
            }
        }
        // The cast is unchecked here, so a wrong T only fails where the caller assigns the result.
        @SuppressWarnings("unchecked")
        T screen = (T) AppHost.follow(300);
        return screen;
    }

    /** The door's hotspot leaves the air (the door is off or out of range). */
    public void outOfRange(DoorStub door) {
        // Removes every scan entry whose BSSID is the door's MAC in colon form, then republishes
        // the list.
        air.removeIf(r -> r.BSSID.equalsIgnoreCase(macColons(door.mac)));
        shadowOf(wifiManager()).setScanResults(new ArrayList<>(air));
    }

    /** Hands the result a finished screen set to the screen that started it for a result. */
    public static void deliverResult(Activity from, Activity to) {
        // The finished screen's result code and data are delivered as the result of the request
        // the receiving screen made.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // The finished screen is ended before time moves on, then 300 ms let the receiver handle
        // the result.
        AppHost.endFinished();
        AppHost.run(300);
    }

    /** The AP doors the app keeps (KEY_AP_DEVICE). */
    public static List<DeviceScanResult> apDevices() {
        List<DeviceScanResult> l = new Gson().fromJson(new com.pd.jlm.data.Setting(AppHost.app()).getApDevice(),
                new TypeToken<List<DeviceScanResult>>() {
                }.getType());
        // An empty list when nothing parses, e.g. when no AP door is saved yet, so apDoor can add
        // to it.
        return l == null ? new ArrayList<>() : l;
    }

    /** The dialog on top, after the app showed it. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into a dialog's name field and presses its right button. */
    public static void answer(String text) {
        Dialog d = dialog();
        // With null, the right button is pressed without typing anything.
        if (text != null) {
            ((EditText) d.findViewById(R.id.etName)).setText(text);
        }
        d.findViewById(R.id.btnRight).performClick();
        AppHost.run(300);
    }

    /** The saved Wi-Fi configuration of an SSID, or null. */
    public static WifiConfiguration savedNetwork(String ssid) {
        for (WifiConfiguration c : wifiManager().getConfiguredNetworks()) {
            // Saved configurations keep the SSID in double quotes, so only the quoted form
            // matches; the first match is returned.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    /** Gives the scanner its surface, as the system does once the preview is on screen. */
    public static Camera openCamera(Activity scanner, int previewId) throws Exception {
        SurfaceView view = scanner.findViewById(previewId);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            // Every registered callback is told the surface exists, which is what lets the scanner
            // open its camera.
            c.surfaceCreated(holder);
        }
        // getDeclaredField needs the scanner's own class to declare "camera"; an inherited field
        // throws NoSuchFieldException.
        Field f = scanner.getClass().getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(scanner);
    }

    /**
     * The scan icon of the add screen, then the scanner: its camera shows an empty frame, then
     * the given one; the scanner's answer goes back to the add screen. Returns the scanner.
     */
    public static Activity scan(Activity add, byte[] frame) throws Exception {
        add.findViewById(R.id.ivScan).performClick();
        Activity scanner = AppHost.follow(300);
        Camera camera = openCamera(scanner, R.id.preview_view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame of the preview's NV21 size; at 640x480 that is 640*480*3/2 = 460800
        // bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        AppHost.run(300);
        shadowOf(camera).invokePreviewCallback(frame);
        // If the scanner does not finish within 3 s, no result is delivered and the unfinished
        // scanner is returned.
        if (AppHost.until(scanner::isFinishing, 3000)) {
            deliverResult(scanner, add);
        }
        return scanner;
    }

    /** A camera frame (NV21) showing text as a QR code. */
    public static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is drawn at three quarters of the frame's size and centred by nv21, leaving a
        // white margin; for 640x480 that asks for 480x360.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width * 3 / 4, height * 3 / 4);
        return nv21(m::get, m.getWidth(), m.getHeight(), width, height);
    }

    /** A camera frame (NV21) showing a bitmap (dark pixels as dark), centred. */
    public static byte[] frameOf(Bitmap bitmap, int width, int height) {
        // Only the lowest byte of the ARGB pixel is read, the blue channel, so black-and-white or
        // grey bitmaps map as expected.
        return nv21((x, y) -> (bitmap.getPixel(x, y) & 0xff) < 128, bitmap.getWidth(), bitmap.getHeight(), width, height);
    }

    interface Dark {
        /**
         * Tells whether the source pixel at x, y, in the source's own coordinates, is drawn dark.
         */
        boolean at(int x, int y);
    }

    private static byte[] nv21(Dark dark, int w, int h, int width, int height) {
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the samples
        // each, so width*height*3/2 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // The Y plane starts all 255 (white) and the chroma all 128 (no colour), so only the dark
        // pixels set below show.
        java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Centring offsets; a source wider than the frame gives a negative left, e.g. 700 in 640
        // gives -30.
        int left = (width - w) / 2, top = (height - h) / 2;
        for (int y = 0; y < h && top + y < height; y++) {
            for (int x = 0; x < w && left + x < width; x++) {
                // Source pixels that fall before the frame's edge (negative offsets) are skipped,
                // and the loop bounds stop at its far edge, so a larger source is clipped.
                if (top + y >= 0 && left + x >= 0 && dark.at(x, y)) {
                    // Dark pixels get luma 0; only the Y plane is written.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
