/*
 * Robolectric tests that add doors found on the home Wi-Fi through the add screen opened by Home's
 * "+". Each test gets a new Adding world, which starts HostServer and RelayStub. The test then
 * starts DoorStub doors on loopback addresses, puts the phone on Wi-Fi and logs in to Home. It
 * then works the add screen: first step, password, search, ticks and confirm. The checks cover the
 * visible list, the toasts, which doors reached the relay, and the family the server holds for
 * Adding.PHONE.
 */
package com.pd.plugin.jlm.adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.plugin.jlm.activity.DeviceAddActivity;
import com.pd.plugin.jlm.entity.DeviceScanResult;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DoorStub;

/** D3: adding doors on the home Wi-Fi, from Home's device tab and "+". */
@RunWith(RobolectricTestRunner.class)
public class AddDoorsTest {

    /**
     * Replaced before every test, so doors, saved settings and server state never carry over
     * between tests.
     */
    Adding world;

    @Before
    public void setUp() throws Exception {
        // The constructor resets the app's process-wide statics before starting the server and
        // relay, so each test starts like a freshly launched app.
        world = new Adding();
    }

    @After
    public void tearDown() throws Exception {
        // Finishes open screens and stops every door made through world.door, then the server and
        // relay, so their sockets are free for the next test.
        world.stop();
    }

    @Test
    public void addsTheDoorsEsptouchSetsUp() throws Exception {
        DoorStub a = world.door("ACCF236686F4", "127.0.0.2").awaitEsptouch(Adding.HOME_SSID, Adding.HOME_PWD).start();
        DoorStub b = world.door("ACCF23668611", "127.0.0.3").awaitEsptouch(Adding.HOME_SSID, Adding.HOME_PWD).start();
        DoorStub other = world.door("ACCF23668622", "127.0.0.4").awaitEsptouch("NextDoorNet", Adding.HOME_PWD).start();
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        HomeActivity home = AppHost.home(Adding.PHONE);
        DeviceAddActivity add = (DeviceAddActivity) world.plus(home);

        // The first step reads the SSID from the connection info set by onWifi, which the next
        // assertion checks.
        add.findViewById(R.id.btn_start).performClick();
        assertEquals(Adding.HOME_SSID, ((EditText) add.findViewById(R.id.tvSsid)).getText().toString());
        ((EditText) add.findViewById(R.id.sspwd)).setText(Adding.HOME_PWD);
        add.findViewById(R.id.btn_add_device).performClick();
        ListView list = add.findViewById(R.id.listView);
        // Both counts are needed: the adapter must hold two results and both rows must be laid
        // out, or getChildAt below could return null.
        assertTrue(AppHost.until(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2, 6000));
        assertTrue(a.joined() && b.joined() && !other.joined());
        // The list shows MACs in colon form, as macColons turns "ACCF236686F4" into
        // "AC:CF:23:66:86:F4".
        assertTrue(AppHost.texts(add).containsAll(java.util.Arrays.asList("AC:CF:23:66:86:F4", "AC:CF:23:66:86:11")));
        // a name set whole past the limit in the rename field, then a letter typed at its cursor: cut back to 11
        list.getChildAt(0).findViewById(R.id.ibSetName).performClick();
        EditText name = Adding.dialog().findViewById(R.id.etName);
        name.setText("Garage door one");
        // Typing after the whole 15-character name was set must not keep the typed "G" or the tail
        // " one"; only the first 11 characters survive.
        name.getText().insert(name.getSelectionStart(), "G");
        assertEquals("Garage door", name.getText().toString());
        // Cancelled, so the rename dialog does not cover the list for the ticking below.
        Adding.dialog().cancel();

        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.cbSelect).performClick();
        }
        add.findViewById(R.id.btn_ok).performClick();
        // Confirming with ticks closes the add screen once the adding is done.
        assertTrue(AppHost.until(add::isFinishing, 5000));
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        // cmd 8 gave both doors the relay, and method 100 put them in the family
        assertTrue(AppHost.until(() -> a.onRelay() && b.onRelay(), 3000));
        // The server port the door was given is the relay's, so the doors are pointed at this
        // test's RelayStub.
        assertEquals(world.relay.port(), a.serverPort);
        List<JsonObject> family = world.server.devicesOf(world.server.usersByPhone.get(Adding.PHONE));
        // Two, not three: the door on the other network was never found, so it was never added.
        assertEquals(2, family.size());

        AppHost.resume(home);
        // Home lists each added door by a name ending in the last two hex digits of its MAC, e.g.
        // "J1_F4" for ACCF236686F4.
        assertTrue(AppHost.until(() -> AppHost.texts(home).containsAll(java.util.Arrays.asList("J1_F4", "J1_11")), 4000));
    }

    /**
     * The found list: a door set up by someone else (used) is left out; one that turns used is
     * taken off with its toast; confirming with none ticked shows its tip; an added door leaves
     * the list, and adding it again is refused by the server with its toast.
     */
    @Test
    public void foundListLeavesOutUsedAndAddedDoors() throws Exception {
        DoorStub a = world.door("ACCF236686F4", "127.0.0.2").awaitEsptouch(Adding.HOME_SSID, Adding.HOME_PWD).start();
        DoorStub c = world.door("ACCF23668633", "127.0.0.3").awaitEsptouch(Adding.HOME_SSID, Adding.HOME_PWD).start();
        // Marked used before start, so the door reports itself used from its first status on.
        DoorStub used = world.door("ACCF23668644", "127.0.0.4").awaitEsptouch(Adding.HOME_SSID, Adding.HOME_PWD);
        used.used = true;
        used.start();
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        HomeActivity home = AppHost.home(Adding.PHONE);
        DeviceAddActivity add = search(home);
        ListView list = add.findViewById(R.id.listView);
        assertTrue(AppHost.until(() -> list.getChildCount() == 2, 6000));
        // The extra 2.5 s lets more status rounds arrive, showing that the used door stays out and
        // not just that it was late.
        AppHost.run(2500);
        // The used door did join the Wi-Fi, so it is left out of the list for being used, not for
        // being unreachable.
        assertTrue(used.joined());
        assertEquals(2, list.getAdapter().getCount());

        // c turns used after it is already listed, which must remove its row and show the toast.
        c.used = true;
        assertTrue(AppHost.until(() -> list.getAdapter().getCount() == 1, 3000));
        assertEquals("This device is bound to another phone and was taken off the list", ShadowToast.getTextOfLatestToast());

        // No row is ticked yet, so confirming only shows the tip and adds nothing.
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please tick at least one device", ShadowToast.getTextOfLatestToast());
        // After c left, the only row is door a.
        list.getChildAt(0).findViewById(R.id.cbSelect).performClick();
        add.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppHost.until(() -> list.getAdapter().getCount() == 0, 4000));
        assertTrue(add.isFinishing());
        // Only a reached the relay; c was taken off the list before the confirm.
        assertTrue(AppHost.until(() -> a.onRelay(), 3000) && !c.onRelay());

        // the same door again: the server has it already
        AppHost.resume(home);
        // A second search finds a again, since c is still used; ticking and confirming it must be
        // refused by the server.
        DeviceAddActivity again = search(home);
        ListView list2 = again.findViewById(R.id.listView);
        assertTrue(AppHost.until(() -> list2.getChildCount() == 1, 6000));
        list2.getChildAt(0).findViewById(R.id.cbSelect).performClick();
        again.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppHost.until(() -> "This device is already bound".equals(ShadowToast.getTextOfLatestToast()), 4000));
        // Still one device in the family, so the refused add left the server unchanged.
        assertEquals(1, world.server.devicesOf(world.server.usersByPhone.get(Adding.PHONE)).size());
    }

    /** A tick stays with its door when a door above it leaves the list and the rows are reused. */
    @Test
    public void aTickStaysWithItsDoor() throws Exception {
        DoorStub a = world.door("ACCF236686F4", "127.0.0.2").awaitEsptouch(Adding.HOME_SSID, Adding.HOME_PWD).start();
        DoorStub c = world.door("ACCF23668633", "127.0.0.3").awaitEsptouch(Adding.HOME_SSID, Adding.HOME_PWD).start();
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        DeviceAddActivity add = search(AppHost.home(Adding.PHONE));
        ListView list = add.findViewById(R.id.listView);
        assertTrue(AppHost.until(() -> list.getChildCount() == 2, 6000));
        // The top item is recorded before any change, so the test knows which door to remove.
        DeviceScanResult top = (DeviceScanResult) list.getAdapter().getItem(0);
        // The second row is ticked; its door must keep the tick after it moves up.
        list.getChildAt(1).findViewById(R.id.cbSelect).performClick();
        (top.getMac().endsWith("F4") ? a : c).used = true;
        assertTrue(AppHost.until(() -> list.getChildCount() == 1, 3000));
        // Row 0 now shows the formerly second door, so the box must be checked through the item's
        // own state, not through the reused view.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cbSelect)).isChecked());
    }

    /** The screen's checks before the search: not on Wi-Fi, then Wi-Fi details unavailable. */
    @Test
    public void checksTheWifiBeforeTheSearch() throws Exception {
        // Mobile data only: an empty WifiInfo and a TYPE_MOBILE active network.
        Adding.onMobile();
        HomeActivity home = AppHost.home(Adding.PHONE);
        DeviceAddActivity add = (DeviceAddActivity) world.plus(home);
        assertEquals("Not on Wi-Fi: connect the phone to your home Wi-Fi",
                ((TextView) add.findViewById(R.id.tvWifiTip)).getText().toString());
        // The first step is refused with a toast while not on Wi-Fi.
        add.findViewById(R.id.btn_start).performClick();
        assertEquals("Please connect the phone to Wi-Fi first", ShadowToast.getTextOfLatestToast());

        // Now on Wi-Fi, but with this BSSID the first step still refuses and shows the details
        // toast.
        Adding.onWifi(Adding.HOME_SSID, "00:00:00:00:00:00", "127.0.0.1");
        add.findViewById(R.id.btn_start).performClick();
        assertEquals("Cannot read the Wi-Fi details. Allow Wi-Fi and location access and try again.",
                ShadowToast.getTextOfLatestToast());
        // The screen never reached its second step in either case.
        assertFalse(add.findViewById(R.id.step_second).isShown());
    }

    /** "+", the first step, the home Wi-Fi's password, the search. */
    DeviceAddActivity search(HomeActivity home) {
        // Returns as soon as the search button is clicked; callers poll the list themselves.
        DeviceAddActivity add = (DeviceAddActivity) world.plus(home);
        add.findViewById(R.id.btn_start).performClick();
        ((EditText) add.findViewById(R.id.sspwd)).setText(Adding.HOME_PWD);
        add.findViewById(R.id.btn_add_device).performClick();
        return add;
    }
}
