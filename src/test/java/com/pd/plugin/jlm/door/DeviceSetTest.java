/*
 * Exercises DeviceSetActivity through a Doors world. Each test logs in, opens a door's control
 * screen, waits for its closed text, then taps into settings with world.tap. Binding and unbinding
 * are checked on both the DoorStub and the HostServer's handle records, and renaming and deleting
 * on the server's device list for world.user. The key sound is checked by reading the control
 * screen's private SoundPool and asking its Robolectric shadow which resources were played.
 */
package com.pd.plugin.jlm.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.widget.EditText;

import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.jlm.engine.AppEngine;
import com.pd.plugin.jlm.activity.DeviceControlActivity;
import com.pd.plugin.jlm.activity.DeviceSetActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DoorStub;

/** D9, D10, D11 and D15: DeviceSetActivity locks, renames and deletes a door; the key sound. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetTest {

    private Doors world;

    @Before
    public void setUp() throws Exception {
        world = new Doors();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    /** Opens the door's control screen, waits for its version, then its settings. */
    private Activity settings(String nickname) {
        Activity control = world.open(nickname);
        // The wait's result is ignored, so settings still opens if the text never appears.
        AppHost.until(() -> Doors.text(control, R.id.tvText).equals("Door closed"), 4000);
        // world.tap clicks the view and returns the activity that click opened.
        Activity set = world.tap(R.id.ivRight);
        assertTrue(set instanceof DeviceSetActivity);
        return set;
    }

    @Test
    public void lockToThisPhoneThenUnlockIsLogged() throws Exception {
        DoorStub door = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        Doors.wifi(Doors.OTHER_BSSID);
        world.login();
        Activity set = settings("Garage");

        set.findViewById(R.id.rlLockDeviceBtn).performClick();
        assertTrue(AppHost.until(() -> door.boundTo != null, 3000));
        // The door must be bound to this phone's id, compared as bytes.
        assertTrue(Arrays.equals(DoorStub.macBytes(Doors.PHONE_ID), door.boundTo));
        // Each bind and unbind adds one server handle record, so the counts 1 and 2 follow the two
        // clicks.
        assertTrue(AppHost.until(() -> world.server.handleRecords.size() == 1, 3000));
        assertEquals(set.getString(R.string.device_bind_succ), ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.rlLockDeviceBtn).performClick();
        assertTrue(AppHost.until(() -> door.boundTo == null, 3000));
        assertTrue(AppHost.until(() -> world.server.handleRecords.size() == 2, 3000));
        // The second record is the unbind, and the test checks the values it carries.
        assertEquals("2", world.server.handleRecords.get(1).get("nns_ctrl_code").getAsString());
        assertEquals("701", world.server.handleRecords.get(1).get("nns_device_id").getAsString());
    }

    @Test
    public void renameThenDeleteOnlineAndOffline() throws Exception {
        DoorStub door = world.door("ACCF236686F4", "127.0.0.2", "Garage");
        DoorStub shed = world.door("BCCF236686F5", "127.0.0.3", "Shed");
        // Shed is stopped before login, so it is offline from the start.
        shed.stop();
        Doors.wifi(Doors.OTHER_BSSID);
        world.login();
        Activity set = settings("Garage");

        set.findViewById(R.id.rlRenameDevice).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etName)).setText("Workshop");
        name.findViewById(R.id.btnRight).performClick();
        assertTrue(AppHost.until(() -> "Workshop".equals(
                world.server.devicesOf(world.user).get(0).get("nickname").getAsString()), 3000));
        // A condition that never holds, used only to let 300 ms pass so the success toast is
        // shown.
        AppHost.until(() -> false, 300);
        assertEquals(set.getString(R.string.modify_succ), ShadowToast.getTextOfLatestToast());

        // online, away from home: the door is reset through the relay (cmd 9), then the server
        // forgets it (101); both screens close
        set.findViewById(R.id.rlDeviceDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // One server device remains: the offline Shed.
        assertTrue(AppHost.until(() -> world.server.devicesOf(world.user).size() == 1, 3000));
        assertNull(door.serverIp);
        assertFalse(door.onRelay());
        AppHost.until(set::isFinishing, 1000);
        // One call for each screen the delete closes, settings and control.
        world.closed();
        world.closed();
        assertTrue(AppHost.until(() -> Doors.row(Doors.home(world), "Workshop") == null, 3000));

        // offline: only the server forgets it
        Activity offline = world.open("Shed");
        // The screen shows the offline text at once, with no wait for a status round.
        assertEquals(offline.getString(R.string.jgm_offline), Doors.text(offline, R.id.tvText));
        Activity shedSet = world.tap(R.id.ivRight);
        shedSet.findViewById(R.id.rlDeviceDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(AppHost.until(() -> world.server.devicesOf(world.user).isEmpty(), 3000));
    }

    @Test
    public void theKeySoundCanBeTurnedOff() throws Exception {
        world.door("ACCF236686F4", "127.0.0.2", "Garage");
        Doors.wifi(Doors.DOOR_BSSID);
        world.login();
        // Set to true after login and before the control screen opens, so the first stop must play
        // the sound.
        AppEngine.getInstance().getSetting().setIsDuang(true);
        DeviceControlActivity control = (DeviceControlActivity) world.open("Garage");
        AppHost.until(() -> Doors.text(control, R.id.tvText).equals("Door closed"), 4000);
        SoundPool sound = sound(control);
        control.findViewById(R.id.ivStop).performClick();
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.duang));

        world.tap(R.id.ivRight).findViewById(R.id.rlDuang).performClick();
        assertFalse(AppEngine.getInstance().getSetting().getIsDuang());
        world.back(R.id.iv_back);
        // Clears the earlier play so the last check sees only the second stop.
        shadowOf(sound).clearPlayed();
        // The stop button is clicked again only once it is enabled.
        AppHost.until(() -> control.findViewById(R.id.ivStop).isEnabled(), 1000);
        control.findViewById(R.id.ivStop).performClick();
        assertFalse(shadowOf(sound).wasResourcePlayed(R.raw.duang));
    }

    private static SoundPool sound(DeviceControlActivity control) throws Exception {
        // The SoundPool is read from DeviceControlActivity's private field duang by reflection.
        // Renaming that field makes getDeclaredField throw.
        Field f = DeviceControlActivity.class.getDeclaredField("duang");
        f.setAccessible(true);
        return (SoundPool) f.get(control);
    }
}
