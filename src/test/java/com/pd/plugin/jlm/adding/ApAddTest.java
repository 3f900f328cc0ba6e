/*
 * Robolectric tests of adding a door in AP mode. Scans go through the FreshScans shadow, and each
 * test gets a new Adding world. A door is started and its hotspot put in the air. The add screen's
 * btnGo opens ApDeviceAddActivity, which lists the door hotspots. Picking one opens
 * ApSetPwdActivity, which asks the system to join, and completeJoin answers that request for the
 * system. The new AP password travels to the door and the door is saved, which Adding.apDevices
 * reads back. The second test checks which hotspots are listed and which passwords are refused,
 * both at first setup and in a saved door's settings.
 */
package com.pd.plugin.jlm.adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.plugin.jlm.activity.ApDeviceAddActivity;
import com.pd.plugin.jlm.activity.ApDeviceControlActivity;
import com.pd.plugin.jlm.activity.ApSetPwdActivity;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.util.BusProvider;
import com.pd.widget.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import standin.DoorStub;

/** D5 and D6: adding a door in AP mode, then setting its AP password on first setup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshScans.class)
public class ApAddTest {

    Adding world;

    @Before
    public void setUp() throws Exception {
        world = new Adding();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void joinsANewHotspotAndSetsItsPassword() throws Exception {
        // The door's address is the one completeJoin makes the gateway once the phone is on its
        // hotspot.
        DoorStub door = world.door("ACCF236686A1", "127.0.0.1").start();
        // The hotspot's BSSID is the door's MAC in colon form, which is how completeJoin finds the
        // door.
        world.hotspot("JGM_A1", door);
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        HomeActivity home = AppHost.home(Adding.PHONE);
        Activity add = world.plus(home);

        add.findViewById(R.id.btnGo).performClick();
        ApDeviceAddActivity search = (ApDeviceAddActivity) AppHost.follow(500);
        ListView list = search.findViewById(R.id.listView);
        assertTrue(AppHost.until(() -> list.getChildCount() == 1, 3000));
        assertTrue(AppHost.texts(search).contains("JGM_A1"));
        RoundProgressBar round = search.findViewById(R.id.roundProgressBar);
        // Progress is a private field, read by reflection before and after 1.5 s; it must rise
        // while the search runs.
        int before = ReflectionHelpers.getField(round, "progress");
        AppHost.run(1500);
        assertTrue((int) ReflectionHelpers.getField(round, "progress") > before);

        // D5: picking it joins its hotspot with the factory password
        list.getChildAt(0).findViewById(R.id.ibSetName).performClick();
        ApSetPwdActivity setPwd = (ApSetPwdActivity) AppHost.follow(300);
        // The join only succeeds if the app saved a configuration whose key is the door's current
        // apPassword.
        assertTrue(world.completeJoin());

        // D6: the new AP password goes to the door (cmd 20 to the gateway); the door is saved
        ((EditText) setPwd.findViewById(R.id.etPwd)).setText("gate-pass-9");
        ((EditText) setPwd.findViewById(R.id.etPwd1)).setText("gate-pass-9");
        setPwd.findViewById(R.id.btnGo).performClick();
        // Polled, since the door is saved only after its answer arrives.
        assertTrue(AppHost.until(() -> Adding.apDevices().size() == 1, 4000));
        assertEquals("gate-pass-9", door.apPassword);
        DeviceScanResult saved = Adding.apDevices().get(0);
        assertEquals(1, saved.getModelType());
        // The saved BSSID is in colon form, upper case, as the scan reported it.
        assertEquals("AC:CF:23:66:86:A1", saved.getBssid());
        assertEquals("gate-pass-9", saved.getPassword());
        // a late answer from another door, or one with the error flag, saves nothing more
        AppHost.run(300);
        // The first answer comes from a MAC that is not the door's; the second comes from the door
        // but carries flag 2.
        for (String[] from : new String[][] {{"ACCF23668699", "0"}, {"ACCF236686A1", "2"}}) {
            ProtocolEntity late = new ProtocolEntity().setType((byte) 4).setCmd(Cmd.set_ap_password)
                    .setFlag(Byte.parseByte(from[1])).setSrcMac(from[0]).setDestMac("8613812345678").setBody(new byte[0]);
            // Posted from new threads, not the test thread, so the app's handling of off-thread
            // bus events is covered.
            new Thread(() -> BusProvider.getInstance().post(late)).start();
        }
        AppHost.run(500);
        assertEquals(1, Adding.apDevices().size());
        // the phone joins the hotspot again with the new password
        assertTrue(AppHost.until(() -> Adding.wifiManager().getConfiguredNetworks().stream()
                .anyMatch(c -> "\"gate-pass-9\"".equals(c.preSharedKey)), 3000));
        assertTrue(world.completeJoin());
    }

    /**
     * The hotspot list leaves out doors already saved and other networks; the AP password checks:
     * at first setup 8 to 32 bytes and two equal entries, in the settings 8 to 31 bytes. A refused
     * password reaches no door.
     */
    @Test
    public void apPasswordChecks() throws Exception {
        // Saved before Home opens, so the search must leave this door's hotspot out.
        DoorStub mine = world.apDoor("JGM_C3", "ACCF236686C3", "127.0.0.1", "gate-pass-9");
        DoorStub fresh = world.door("ACCF236686A1", "127.0.0.6").start();
        // Only this hotspot should be listed: the saved door and the home network are not.
        world.hotspot("JGM_A1", fresh);
        world.hotspot(Adding.HOME_SSID, Adding.HOME_BSSID);
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        HomeActivity home = AppHost.home(Adding.PHONE);
        world.plus(home).findViewById(R.id.btnGo).performClick();
        ApDeviceAddActivity search = (ApDeviceAddActivity) AppHost.follow(500);
        ListView list = search.findViewById(R.id.listView);
        assertTrue(AppHost.until(() -> list.getChildCount() == 1, 3000));
        assertTrue(AppHost.texts(search).contains("JGM_A1"));
        list.getChildAt(0).findViewById(R.id.ibSetName).performClick();
        ApSetPwdActivity setPwd = (ApSetPwdActivity) AppHost.follow(300);
        assertTrue(world.completeJoin());

        // The refused cases: 7 characters, 33 characters, and two pairs that differ only at the
        // end.
        String length = "The password must have 8 to 32 characters", differ = "The two passwords differ";
        String[][] refused = {{"short-7", "short-7", length},
                {"a-33-byte-password-is-too-long-xy", "a-33-byte-password-is-too-long-xy", length},
                {"gate-pass-9", "gate-pass-99", differ}, {"gate-pass-9", "gate-pass-8", differ}};
        for (String[] r : refused) {
            ((EditText) setPwd.findViewById(R.id.etPwd)).setText(r[0]);
            ((EditText) setPwd.findViewById(R.id.etPwd1)).setText(r[1]);
            setPwd.findViewById(R.id.btnGo).performClick();
            AppHost.run(300);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // One more second shows the refused passwords never reached the door; it keeps the
        // password it started with.
        AppHost.run(1000);
        assertEquals("12345678", fresh.apPassword);
        // Still only the door saved by apDoor; nothing was saved for the fresh door.
        assertEquals(1, Adding.apDevices().size());

        // the settings of a saved door: 8 to 31 bytes
        AppHost.resume(home);
        ApDeviceControlActivity control = world.openApDoor(home, "JGM_C3");
        control.findViewById(R.id.ivRight).performClick();
        Activity set = AppHost.follow(300);
        set.findViewById(R.id.rlSetPwd).performClick();
        // Typed into the settings dialog's name field; the right button submits it.
        Adding.answer("short-7");
        assertEquals("The password must have 8 to 32 characters", ShadowToast.getTextOfLatestToast());
        // A refused password leaves the dialog open for another try.
        assertTrue(Adding.dialog().isShowing());
        AppHost.run(1000);
        // The refused password never reached the saved door.
        assertEquals("gate-pass-9", mine.apPassword);
    }
}
