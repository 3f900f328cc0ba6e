/*
 * Shows Home's DeviceFragment on a bare FragmentActivity, with a JSON device list put into
 * settings as the server's list. The test then posts hand-built status frames on BusProvider and
 * checks the rows of the adapter. A frame's sender address says how it arrived: null means through
 * the relay (TCP), and an IP means a local broadcast (UDP). One test sends real broadcasts to port
 * 8996 on loopback, and another checks StringUtils.isUdp against the shadowed Wi-Fi connection.
 * showList must run before row, post or poll, and tearDown ends the host it created.
 */
package com.pd.plugin.jlm.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.ui.fragment.DeviceFragment;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.util.BusProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** How the device list merges the doors' status, and when the app talks UDP or through the relay. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * 16 hex digits, used as the destination of every frame that status() builds.
     */
    private static final String PHONE = "0008613812345678";
    private ActivityController<FragmentActivity> host;

    @After
    public void tearDown() {
        if (host != null) {
            // host stays null in a test that never calls showList, such as
            // udpOnlyOnTheDoorsOwnWifi.
            host.pause().stop().destroy();
        }
    }

    @Test
    public void statusIsMergedIntoTheRowOfItsDoor() {
        DeviceFragment list = showList("[" + door("AC:CF:23:66:86:F4", "Garage", 0) + ","
                + door("bc:cf:23:66:86:f5", "Shed", 0) + "]");
        // Rows follow the order of the JSON array.
        DeviceScanResult garage = row(list, 0);
        DeviceScanResult shed = row(list, 1);

        // through the relay (no sender address): the Garage is online and locked, the Shed not
        post(status("ACCF236686F4", 2, 0x08, 3, 2), null);
        assertTrue(garage.isTcpOnLine());
        assertFalse(garage.isUdpOnLine());
        assertTrue(garage.isLocked());
        assertEquals(2, garage.getStatus().getDoor_status());
        assertEquals(3, garage.getStatus().getLock_status());
        assertFalse(shed.isTcpOnLine() || shed.isUdpOnLine());

        // a broadcast on the door's Wi-Fi: the MAC matches whatever its case, the address is kept
        post(status("BCCF236686F5", 2, 0x00, 0, 1), "127.0.0.3");
        assertTrue(shed.isUdpOnLine());
        assertEquals("127.0.0.3", shed.getIp());

        // a frame whose checksum is off is dropped
        byte[] bad = status("BCCF236686F5", 2, 0x08, 3, 2);
        // This is the locked frame with its checksum raised by one, so the Shed stays unlocked.
        bad[29]++;
        post(bad, "127.0.0.3");
        assertFalse(shed.isLocked());

        // another command's answer leaves the row as it is
        post(status("ACCF236686F4", 1, 0x00, 0, 4), null);
        assertEquals(2, garage.getStatus().getDoor_status());

        // a new list from the server keeps the live state of the doors it still has
        List<DeviceScanResult> fresh = new ArrayList<>();
        // The new row has a lower-case MAC and a new nickname. setData matches it by MAC and
        // carries the online, lock and status fields over.
        fresh.add(copy(door("ac:cf:23:66:86:f4", "Garage door", 0)));
        list.setData(fresh);
        DeviceScanResult renamed = row(list, 0);
        assertEquals("Garage door", renamed.getNickName());
        assertTrue(renamed.isTcpOnLine() && renamed.isLocked());
        assertEquals(2, renamed.getStatus().getDoor_status());

        // the relay's error for a door that is away: offline
        post(status("ACCF236686F4", 2, 0x02, 0xEB, 0xD8), null);
        assertFalse(renamed.isTcpOnLine() || renamed.isUdpOnLine());
    }

    /** A stray short datagram on 8996 does not spoil the door's next broadcast. */
    @Test
    public void aBroadcastAfterAShortDatagramIsReadWhole() throws Exception {
        Doors.wifi(Doors.DOOR_BSSID);
        DeviceFragment list = showList("[" + door("AC:CF:23:66:86:F4", "Garage", 0) + "]");
        // poll restarts the status round while the phone is on the doors' Wi-Fi, and the 500 ms
        // let it start listening.
        poll();
        AppHost.run(500);
        try (DatagramSocket door = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            door.setBroadcast(true);
            InetSocketAddress all = new InetSocketAddress("127.255.255.255", 8996);
            byte[] frame = status("ACCF236686F4", 2, 0x00, 0, 2);
            door.send(new DatagramPacket(new byte[10], 10, all));
            door.send(new DatagramPacket(frame, frame.length, all));
        }
        // until reports whether the condition held within 3000 ms.
        assertTrue(AppHost.until(() -> row(list, 0).isUdpOnLine(), 3000));
        assertEquals("127.0.0.2", row(list, 0).getIp());
        assertEquals(2, row(list, 0).getStatus().getDoor_status());
    }

    @Test
    public void udpOnlyOnTheDoorsOwnWifi() {
        Context context = AppHost.app();
        String door = Doors.DOOR_BSSID;
        Doors.wifi(door);
        // True only when the phone's current BSSID equals the given one; another BSSID or null
        // gives false.
        assertTrue(StringUtils.isUdp(context, door));
        assertFalse(StringUtils.isUdp(context, Doors.OTHER_BSSID));
        assertFalse(StringUtils.isUdp(context, null));
        Doors.wifi(Doors.OTHER_BSSID);
        assertFalse(StringUtils.isUdp(context, door));
        // not joined to any network: the relay
        WifiInfo none = ShadowWifiInfo.newInstance();
        shadowOf(none).setBSSID(door);
        shadowOf(none).setNetworkId(-1);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(none);
        assertFalse(StringUtils.isUdp(context, door));
    }

    /** Home's device list, on a screen of its own, with the family's devices as the server gave them. */
    private DeviceFragment showList(String devices) {
        // Clears statics, starts a bare host and initialises AppEngine with it, then sets the net
        // list to the JSON and the AP list to empty. Adding the fragment and idling the main
        // looper let the list load before rows are read.
        Doors.resetProcess();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        AppEngine.getInstance().init(host.get());
        AppEngine.getInstance().getSetting().setNetDevice(devices);
        AppEngine.getInstance().getSetting().setApDevice("");
        DeviceFragment list = new DeviceFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The relay's address is known, and the list's status round starts again as the screen comes back. */
    private void poll() {
        // Only the jlm copy's relay address is set before the pause and resume.
        com.pd.jlm.communication.RestClient.DJN_TCP_SERVER_IP = "127.0.0.1";
        host.pause();
        host.resume();
    }

    private static DeviceScanResult row(DeviceFragment list, int i) {
        GridView grid = list.getView().findViewById(R.id.load_more_grid_view);
        // Reads the adapter item, so the row need not be drawn.
        return (DeviceScanResult) grid.getAdapter().getItem(i);
    }

    private static void post(byte[] frame, String senderIp) {
        ProtocolEntity pe = new ProtocolEntity();
        pe.setBytes(frame, 0);
        // A null IP marks a frame that came through the relay.
        pe.setDeviceIp(senderIp);
        BusProvider.getInstance().post(pe);
        // Idling the main looper lets the bus subscribers run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A door's frame with a 4-byte body. */
    private static byte[] status(String mac, int cmd, int flag, int b0, int b1) {
        // Byte 0 is the length 30, byte 4 the type 4, bytes 5 and 6 the command and flags, bytes 7
        // to 22 the source door and destination phone, bytes 23 and 24 the check code, bytes 25 to
        // 28 the body and byte 29 the checksum.
        byte[] f = new byte[30];
        f[0] = 30;
        f[2] = 1;
        f[3] = 5;
        f[4] = 4;
        f[5] = (byte) cmd;
        f[6] = (byte) flag;
        // mac must be 12 hex digits without colons, so that "0000" + mac + PHONE gives exactly 32
        // digits.
        String hex = "0000" + mac + PHONE;
        for (int i = 0; i < 16; i++) {
            f[7 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        f[23] = (byte) 0xD5;
        f[24] = (byte) 0xAC;
        f[25] = (byte) b0;
        f[26] = (byte) b1;
        // A body that starts with EB gets FF FF in its top two bytes, so EB D8 reads as the
        // negative code -10005.
        f[27] = (byte) (b0 == 0xEB ? 0xFF : 0);
        f[28] = (byte) (b0 == 0xEB ? 0xFF : 0);
        int sum = 0;
        for (int i = 0; i < 29; i++) {
            sum += f[i] & 0xff;
        }
        f[29] = (byte) sum;
        return f;
    }

    private static String door(String mac, String nickname, int modelType) {
        // Every door gets device_id "7" and firmware_tcp_port 1.
        return "{\"mac\":\"" + mac + "\",\"nickname\":\"" + nickname + "\",\"device_id\":\"7\",\"bssid\":\""
                + Doors.DOOR_BSSID + "\",\"product_id\":4,\"modelType\":" + modelType
                + ",\"firmware_tcp_ip\":\"127.0.0.1\",\"firmware_tcp_port\":1}";
    }

    private static DeviceScanResult copy(String json) {
        // Gson builds the row the same way from JSON shaped like the server's.
        return new com.google.gson.Gson().fromJson(json, DeviceScanResult.class);
    }
}
