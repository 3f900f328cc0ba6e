package com.pd.plugin.jlm.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pd.jlm.R;
import com.pd.jlm.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DoorStub;

/** D1: Home's device tab shows each door's live state, from the relay or the door's broadcasts. */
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
        shed.doorStatus = 2;
        Doors.wifi(Doors.OTHER_BSSID);
        HomeActivity home = world.login();

        // away from home: the relay answers the status polls
        assertTrue(Doors.waitFor(() -> Doors.row(home, "Shed") != null
                && Doors.row(home, "Shed").isTcpOnLine(), 4000));
        assertEquals(2, Doors.row(home, "Shed").getStatus().getDoor_status());
        int online = home.getResources().getColor(R.color.text_about_blue);
        assertEquals(online, Doors.cell(home, "Shed").getCurrentTextColor());

        // the shed's door goes away: the relay's -10005 shows it offline
        shed.stop();
        assertTrue(Doors.waitFor(() -> !Doors.row(home, "Shed").isTcpOnLine(), 7000));
        assertEquals(home.getResources().getColor(R.color.device_item_name_textbg),
                Doors.cell(home, "Shed").getCurrentTextColor());
        assertTrue(Doors.row(home, "Garage").isTcpOnLine());

        // on the door's Wi-Fi: the status broadcasts on 8996, with the door's address
        Doors.wifi(Doors.DOOR_BSSID);
        garage.doorStatus = 3;
        assertTrue(Doors.waitFor(() -> Doors.row(home, "Garage").isUdpOnLine(), 9000));
        assertEquals("127.0.0.2", Doors.row(home, "Garage").getIp());
        assertEquals(3, Doors.row(home, "Garage").getStatus().getDoor_status());
    }
}
