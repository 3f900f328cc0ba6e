/*
 * Drives an AP door through Home under Robolectric. setUp registers one DoorStub with an Adding
 * world, joins the phone to the home Wi-Fi and opens Home as Adding.PHONE. Each test then works
 * the door's control and settings screens, and checks both the DoorStub's fields and the phone's
 * stored AP device list. Effects that arrive asynchronously are checked with AppHost.until, whose
 * result is asserted true, so each condition must hold within the given milliseconds.
 */
package com.pd.plugin.jlm.adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.plugin.jlm.activity.ApDeviceControlActivity;
import com.pd.plugin.jlm.activity.ApDeviceSetActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DoorStub;

/** D12, D13, D14: an AP door this phone set up, from Home's device list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshScans.class)
public class ApDoorTest {

    Adding world;
    DoorStub door;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        world = new Adding();
        // The returned DoorStub is the handle the tests read door and lock state from, and JGM_C3
        // is the name they find it by on Home.
        door = world.apDoor("JGM_C3", "ACCF236686C3", "127.0.0.1", "gate-pass-9");
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        home = AppHost.home(Adding.PHONE);
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void controlsTheDoorOverItsHotspot() throws Exception {
        ApDeviceControlActivity control = world.openApDoor(home, "JGM_C3");
        assertTrue(AppHost.texts(control).contains("Door closed"));

        control.findViewById(R.id.ivOnOff).performClick();
        // The door must reach doorStatus 2 within 4000 ms before the screen text is checked, so
        // the text is expected to follow the door's reported state.
        assertTrue(AppHost.until(() -> door.doorStatus == 2, 4000));
        assertTrue(AppHost.until(() -> AppHost.texts(control).contains("Door open"), 3000));
        control.findViewById(R.id.ivUSBOnOff).performClick();
        assertTrue(AppHost.until(() -> door.doorStatus == 0, 1000));
        // Stop goes to a door that is already closed, so after 2500 ms of app time doorStatus must
        // still be 0.
        control.findViewById(R.id.ivStop).performClick();
        AppHost.run(2500);
        assertEquals(0, door.doorStatus);
        // locked at the door (its own remote): the screen shows the lock, which unlocks it
        door.lockStatus = 3;
        assertTrue(AppHost.until(() -> AppHost.texts(control).contains("Locked"), 3000));
        control.findViewById(R.id.ivLock).performClick();
        assertTrue(AppHost.until(() -> door.lockStatus == 0, 3000));
    }

    /** Opened on the door's hotspot; the door goes silent while the phone stays on it: offline. */
    @Test
    public void aSilentDoorGoesOffline() throws Exception {
        // The phone moves from the home network onto a network carrying the door's own SSID,
        // colon-separated BSSID and ip.
        Adding.onWifi("JGM_C3", "AC:CF:23:66:86:C3", door.ip);
        ApDeviceControlActivity control = Adding.tapDoor(home, "JGM_C3");
        assertTrue(AppHost.until(() -> AppHost.texts(control).contains("Door closed"), 4000));
        // Only the door goes quiet and the Wi-Fi stays as it was; the 10000 ms limit, the longest
        // in this class, gives the screen's silence check time to fall due.
        door.stop();
        assertTrue(AppHost.until(() -> AppHost.texts(control).contains("The device is offline"), 10000));
    }

    @Test
    public void renamesAndChangesTheApPassword() throws Exception {
        door.version = "1.0.5";
        ApDeviceControlActivity control = world.openApDoor(home, "JGM_C3");
        control.findViewById(R.id.ivRight).performClick();
        ApDeviceSetActivity set = (ApDeviceSetActivity) AppHost.follow(300);
        // The row text is the resource string with the version appended directly, with no
        // separator.
        assertEquals(set.getString(R.string.device_firmware_ver) + "1.0.5",
                ((TextView) set.findViewById(R.id.tvVersion)).getText().toString());

        set.findViewById(R.id.rlRenameDevice).performClick();
        Adding.answer("Garage");
        assertEquals("Garage", Adding.apDevices().get(0).getNickName());

        set.findViewById(R.id.rlSetPwd).performClick();
        Adding.answer("new-pass-77");
        // The settings screen finishing marks the password change as done, and only then are the
        // door and the stored entry compared.
        assertTrue(AppHost.until(set::isFinishing, 4000));
        assertEquals("new-pass-77", door.apPassword);
        assertEquals("new-pass-77", Adding.apDevices().get(0).getPassword());
        // the door's hotspot now takes the new password, and the phone joins it with that
        assertTrue(world.completeJoin());
        Adding.deliverResult(set, control);
        assertTrue(control.isFinishing());
    }

    @Test
    public void deletesTheDoorOnlineAndOffline() throws Exception {
        // Snapshot of the check threads alive before this test's screen opens, so threads left by
        // earlier screens do not fail the later comparison.
        Set<Thread> earlier = wifiChecks();
        DoorStub away = world.apDoor("JGM_D4", "ACCF236686D4", "127.0.0.5", "gate-pass-8");
        world.outOfRange(away);
        // Starts the door locked, so the online delete must also bring lockStatus back to 0.
        door.lockStatus = 3;
        ApDeviceControlActivity control = world.openApDoor(home, "JGM_C3");
        control.findViewById(R.id.ivRight).performClick();
        ApDeviceSetActivity set = (ApDeviceSetActivity) AppHost.follow(300);
        set.findViewById(R.id.rlDeviceDel).performClick();
        Adding.answer(null);
        // online: cmd 9 resets the door, and its answer removes the door from the phone
        assertTrue(AppHost.until(set::isFinishing, 4000));
        assertEquals(0, door.lockStatus);
        // The single entry left is the out-of-range JGM_D4 door.
        assertEquals(1, Adding.apDevices().size());
        Adding.deliverResult(set, control);
        assertTrue(control.isFinishing());
        // its Wi-Fi check ends with the screen
        assertTrue(AppHost.until(() -> earlier.containsAll(wifiChecks()), 6000));

        // offline (its hotspot is not in the air): removed from the phone only
        AppHost.resume(home);
        ApDeviceControlActivity offline = Adding.tapDoor(home, "JGM_D4");
        assertTrue(AppHost.until(() -> AppHost.texts(offline).contains("The device is offline"), 2000));
        offline.findViewById(R.id.ivRight).performClick();
        set = (ApDeviceSetActivity) AppHost.follow(300);
        set.findViewById(R.id.rlDeviceDel).performClick();
        Adding.answer(null);
        // No wait is needed: the offline delete finishes the settings screen at once.
        assertTrue(set.isFinishing());
        assertEquals(0, Adding.apDevices().size());
    }

    /** The threads running a control screen's Wi-Fi check. */
    static Set<Thread> wifiChecks() {
        // A thread counts when any of its frames is a run method of a nested or anonymous class of
        // ApDeviceControlActivity, matched by the $ after the class name; the set keeps a thread
        // only once, even if several of its frames match.
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, frames) -> {
            for (StackTraceElement f : frames) {
                if (f.getClassName().startsWith(ApDeviceControlActivity.class.getName() + "$")
                        && f.getMethodName().equals("run")) {
                    found.add(t);
                }
            }
        });
        return found;
    }
}
