/*
 * Checks Home's device tab against DoorStubs, a RelayStub and a HostServer that a Doors world
 * starts. Doors.wifi decides where status comes from: on OTHER_BSSID the rows must turn TCP-online
 * through the relay, and on DOOR_BSSID UDP-online from the door's broadcasts. The tests read rows
 * and cells through Doors.row and Doors.cell. The last test also reads the plug-in rows that the
 * app stores through PluginDBManager, and the relay address that RestClient holds statically.
 */
package com.pd.plugin.jlm.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pd.daos.PluginDBManager;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.model.FirmwareModel;
import com.pd.model.PluginModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DoorStub;
import standin.RelayStub;

/** D1 and D2: Home's device tab shows each door's live state, from the relay or the door's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private Doors world;

    @Before
    public void setUp() throws Exception {
        world = new Doors();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void doorsShowTheirLiveStateAndGoOffline() throws Exception {
        DoorStub garage = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        DoorStub shed = world.door("BCCF236686F5", "127.0.0.3", "Shed");
        // Set before login so the first relay answer for Shed must carry this value.
        shed.doorStatus = 2;
        Doors.wifi(Doors.OTHER_BSSID);
        HomeActivity home = world.login();

        // away from home: the relay answers the status polls (the first round may come 6 s on,
        // when the plug-in list is in after the device list)
        assertTrue(AppHost.until(() -> Doors.row(home, "Shed") != null
                && Doors.row(home, "Shed").isTcpOnLine(), 8000));
        assertEquals(2, Doors.row(home, "Shed").getStatus().getDoor_status());
        // Online and offline rows are told apart by text color resources, compared as resolved
        // ints.
        int online = home.getResources().getColor(R.color.text_about_blue);
        assertEquals(online, Doors.cell(home, "Shed").getCurrentTextColor());

        // the shed's door goes away: the relay's -10005 shows it offline
        shed.stop();
        assertTrue(AppHost.until(() -> !Doors.row(home, "Shed").isTcpOnLine(), 7000));
        assertEquals(home.getResources().getColor(R.color.device_item_name_textbg),
                Doors.cell(home, "Shed").getCurrentTextColor());
        // Garage stays online, so going offline applies to each door separately.
        assertTrue(Doors.row(home, "Garage").isTcpOnLine());

        // on the door's Wi-Fi: the status broadcasts on 8996, with the door's address
        Doors.wifi(Doors.DOOR_BSSID);
        // Changed only after the switch to the door's network, so the 3 asserted below must have
        // come from a broadcast.
        garage.doorStatus = 3;
        assertTrue(AppHost.until(() -> Doors.row(home, "Garage").isUdpOnLine(), 9000));
        assertEquals("127.0.0.2", Doors.row(home, "Garage").getIp());
        assertEquals(3, Doors.row(home, "Garage").getStatus().getDoor_status());
    }

    /** The relay is down when Home opens and comes up later: the link is made then, and the door shows online. */
    @Test
    public void theRelayLinkIsMadeOnceTheRelayIsUp() throws Exception {
        DoorStub garage = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        // The relay is down before login, so Home's first link attempt cannot succeed.
        world.relay.stop();
        Doors.wifi(Doors.OTHER_BSSID);
        HomeActivity home = world.login();
        // Two seconds of app time, after which the row must still be offline.
        AppHost.run(2000);
        assertFalse(Doors.row(home, "Garage").isTcpOnLine());

        RelayStub late = new RelayStub();
        try {
            // The door links to the new relay first. The 15000 ms limit then gives the app room to
            // retry and link as well.
            garage.link("127.0.0.1", late.port());
            assertTrue(AppHost.until(() -> Doors.row(home, "Garage").isTcpOnLine(), 15000));
        } finally {
            late.stop();
        }
    }

    @Test
    public void thePluginListIsKeptInLiteormAndGivesTheRelayAndFirmware() throws Exception {
        world.server.firmwareVersion = "2.0.1";
        world.server.firmwareUrl = "http://api.server.example:8002/files/door-2.0.1.bin";
        world.door("ACCF236686F4", "127.0.0.2", "Garage");
        Doors.wifi(Doors.OTHER_BSSID);
        world.login();

        assertTrue(AppHost.until(() -> jlm() != null && jlm().getFirmware_ver().equals("2.0.1"), 3000));
        // Kept from before reenter, so its fields are checked against the row stored on the first
        // login.
        FirmwareModel door = jlm();
        // the list reads the relay's address from the rows when it next loads (here: the user
        // comes back to Home, which fetches the list again)
        world.reenter();
        assertTrue(AppHost.until(() -> RestClient.DJN_TCP_SERVER_PORT == world.relay.port(), 3000));
        assertEquals("127.0.0.1", RestClient.DJN_TCP_SERVER_IP);
        // Both RestClient classes, com.pd.jlm.communication and com.pd.communication, must have
        // taken the relay's port.
        assertEquals(world.relay.port(), com.pd.communication.RestClient.DJN_TCP_SERVER_PORT);
        assertEquals("2.0.1", door.getFirmware_ver());
        assertEquals(world.server.firmwareUrl, door.getFirmware_url());
        assertEquals(world.relay.port(), door.getFirmware_tcp_port());
    }

    /** The door plug-in's firmware row as the app reads it from liteorm.db, or null. */
    private static FirmwareModel jlm() {
        // Scans every stored PluginModel and returns the first whose entrance is the door plug-in.
        // The first firmware entry is the result, and the method returns null when no row matches.
        for (PluginModel p : PluginDBManager.getInstance(AppHost.app()).getQueryAll(PluginModel.class)) {
            if (p.getPlugin_entrance().equals("com.pd.plugin.jlm")) {
                return p.getNns_firmware_info()[0];
            }
        }
        return null;
    }
}
