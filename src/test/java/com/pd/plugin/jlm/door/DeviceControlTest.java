/*
 * Works DeviceControlActivity against DoorStubs that a Doors world starts. Doors.wifi picks the
 * network: on DOOR_BSSID the tests expect commands to reach the door over UDP, and on OTHER_BSSID
 * through the relay, as the DoorStub's controlVia records. Each test logs in, opens a door by
 * nickname and clicks the screen's buttons. It then waits with AppHost.until for the door's fields
 * and the screen's text to agree. The firmware tests first fill the HostServer with a version and
 * file URL, so the update dialog appears once the screen opens.
 */
package com.pd.plugin.jlm.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.plugin.jlm.activity.DeviceControlActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DoorStub;
import standin.HostServer;

/** D7 and D8: DeviceControlActivity works the door, on its Wi-Fi and through the relay. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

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
    public void upStopLockOnTheDoorsWifiDownAwayAndNotAnotherPhonesDoor() throws Exception {
        DoorStub door = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        DoorStub shed = world.door("BCCF236686F5", "127.0.0.3", "Shed");
        // Binding the shed to a different phone id before login is what the last part of the test
        // relies on.
        shed.boundTo = DoorStub.macBytes("8613999999999");
        // Starts on the door's own network, so the first open and stop are expected to go over
        // UDP.
        Doors.wifi(Doors.DOOR_BSSID);
        world.login();
        Activity screen = world.open("Garage");
        assertTrue(screen instanceof DeviceControlActivity);
        assertTrue(AppHost.until(() -> Doors.text(screen, R.id.tvText).equals("Door closed"), 4000));

        screen.findViewById(R.id.ivOnOff).performClick();
        assertTrue(AppHost.until(() -> door.doorStatus == 3, 2000));
        assertEquals("udp", door.controlVia);
        assertTrue(AppHost.until(() -> Doors.text(screen, R.id.tvText).equals("Opening…"), 2000));
        screen.findViewById(R.id.ivStop).performClick();
        assertTrue(AppHost.until(() -> Doors.text(screen, R.id.tvText).equals("Door half open"), 5000));
        // The stop holds the door where it was; the value reached while opening stays.
        assertEquals(3, door.doorStatus);

        // locked at the door (its own remote): the screen shows the lock and holds the buttons
        door.lockStatus = 3;
        assertTrue(AppHost.until(() -> Doors.text(screen, R.id.tvLock).equals("Locked")
                && !screen.findViewById(R.id.ivOnOff).isEnabled(), 4000));

        // away from home: unlock and close through the relay
        Doors.wifi(Doors.OTHER_BSSID);
        // The phone is now on OTHER_BSSID, so the unlock and close must go through the relay.
        screen.findViewById(R.id.ivLock).performClick();
        assertTrue(AppHost.until(() -> door.lockStatus == 0, 3000));
        // The close button is clicked only once the screen has enabled it again after the unlock.
        assertTrue(AppHost.until(() -> screen.findViewById(R.id.ivUSBOnOff).isEnabled(), 4000));
        screen.findViewById(R.id.ivUSBOnOff).performClick();
        assertTrue(AppHost.until(() -> door.doorStatus == 0, 3000));
        assertEquals("relay", door.controlVia);
        world.back();

        // a door bound to another phone shows its binder and does not move
        Activity other = world.open("Shed");
        assertTrue(AppHost.until(() -> Doors.text(other, R.id.tvBind).contains("8613999999999"), 4000));
        other.findViewById(R.id.ivOnOff).performClick();
        // The condition is never true, so this simply lets the app run for the full 1000 ms; its
        // result is ignored.
        AppHost.until(() -> false, 1000);
        // The shed's doorStatus is unchanged after the wait, showing that the click sent nothing
        // that moved it.
        assertEquals(1, shed.doorStatus);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("8613999999999"));
    }

    /** Back on the list, the door shows the state the control screen last had, before the next status round. */
    @Test
    public void theListTakesTheDoorStateBackFromTheControlScreen() throws Exception {
        DoorStub door = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        Doors.wifi(Doors.DOOR_BSSID);
        Activity home = world.login();
        // Waits for the list row to have a status from a first round, so the later check compares
        // against a real value.
        assertTrue(AppHost.until(() -> Doors.row(home, "Garage") != null && Doors.row(home, "Garage").getStatus() != null, 9000));
        Activity screen = world.open("Garage");
        assertTrue(AppHost.until(() -> Doors.text(screen, R.id.tvText).equals("Door closed"), 4000));
        screen.findViewById(R.id.ivOnOff).performClick();
        assertTrue(AppHost.until(() -> door.doorStatus == 3, 2000));
        screen.findViewById(R.id.ivStop).performClick();
        assertTrue(AppHost.until(() -> Doors.text(screen, R.id.tvText).equals("Door half open"), 5000));
        world.back();
        // Read at once, with no wait, so the value can only have come back from the control
        // screen.
        assertEquals(3, Doors.row(home, "Garage").getStatus().getDoor_status());
    }

    @Test
    public void aNewerFirmwareIsOfferedAndTheDoorTakesIt() throws Exception {
        HostServer server = world.server;
        // The served file's bytes begin with 1.0.6 and a space, and the later check on
        // door.version matches that beginning.
        server.files.put("door-1.0.6.bin", "1.0.6 20170301".getBytes(StandardCharsets.US_ASCII));
        server.firmwareVersion = "1.0.6";
        server.firmwareUrl = HostServer.fileUrl("door-1.0.6.bin");
        DoorStub door = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        Doors.wifi(Doors.DOOR_BSSID);
        world.login();
        Activity screen = world.open("Garage");

        assertTrue(AppHost.until(() -> ShadowDialog.getLatestDialog() != null, 4000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Doors.text(dialog, R.id.tvContent).contains("1.0.6"));
        dialog.findViewById(R.id.btnRight).performClick();
        assertTrue(AppHost.until(() -> door.version.startsWith("1.0.6 "), 3000));
        assertTrue(AppHost.until(() -> Doors.text(dialog, R.id.tvContent)
                .equals(screen.getString(R.string.device_updating_success)), 6000));
    }

    /**
     * Versions without a date; the door restarts to take the update, so the screen's silence check
     * falls due while the update poll waits for it: the poll goes on, and reports the update.
     */
    @Test
    public void theUpdateIsReportedAfterTheDoorRestarts() throws Exception {
        world.server.firmwareVersion = "1.0.6";
        world.server.firmwareUrl = HostServer.fileUrl("door-1.0.6.bin");
        DoorStub door = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        door.version = "1.0.5";
        Doors.wifi(Doors.DOOR_BSSID);
        world.login();
        Activity screen = world.open("Garage");

        assertTrue(AppHost.until(() -> ShadowDialog.getLatestDialog() != null, 4000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog names the door's current version, 1.0.5, set on the DoorStub before login.
        assertTrue(Doors.text(dialog, R.id.tvContent).contains("1.0.5"));
        dialog.findViewById(R.id.btnRight).performClick();
        // Real time passes here so the update command reaches the door before it is stopped.
        Thread.sleep(500);
        door.stop();
        // Nine seconds of app time with the door silent, long enough for the screen's silence
        // check to fall due during the update poll.
        AppHost.run(9000);
        // A new DoorStub with the same mac and ip, now reporting 1.0.6, plays the door coming back
        // after its restart.
        DoorStub again = new DoorStub(door.mac, door.ip);
        again.version = "1.0.6";
        world.doors.add(again.start());
        assertTrue(AppHost.until(() -> Doors.text(dialog, R.id.tvContent)
                .equals(screen.getString(R.string.device_updating_success)), 8000));
    }

    /** Through the relay, a door's answer that comes in two pieces is read whole, by the list and by the screen. */
    @Test
    public void anAnswerInTwoPiecesThroughTheRelay() throws Exception {
        world.door("ACCF236686F4", "127.0.0.2", "Garage");
        // The relay splits each answer into two pieces at this offset, and both the list and the
        // screen must still read it whole.
        world.relay.splitAt = 26;
        Doors.wifi(Doors.OTHER_BSSID);
        Activity home = world.login();
        assertTrue(AppHost.until(() -> Doors.row(home, "Garage") != null && Doors.row(home, "Garage").isTcpOnLine(), 9000));
        Activity screen = world.open("Garage");
        assertTrue(AppHost.until(() -> Doors.text(screen, R.id.tvText).equals("Door closed"), 6000));
    }
}
