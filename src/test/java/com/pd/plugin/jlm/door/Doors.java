/*
 * Builds a loopback test world and drives the app through it the way a user would. The constructor
 * starts the relay stub, passes its port to the host server before the server starts, and
 * registers one user under PHONE. door() then adds doors that are linked to the relay and listed
 * in that user's family. login() must run before open, tap, back, closed or reenter, since it sets
 * home and puts Home at the bottom of the screen stack. screens and requests form two parallel
 * stacks that open, tap and next push and closed pops, pausing and resuming screens in the order
 * the system uses. stop() ends everything in reverse order.
 */
package com.pd.plugin.jlm.door;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.data.Setting;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.fragment.DeviceFragment;
import com.pd.plugin.jlm.entity.DeviceScanResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.DoorStub;
import standin.HostServer;
import standin.RelayStub;

/**
 * The world of a door test: the server, the relay and the doors on loopback, a user whose family
 * already has the doors, the phone's Wi-Fi, and the log-in through LoadingActivity to Home's
 * device tab.
 */
final class Doors {

    /**
     * The number in the form the server's usersByPhone is keyed by and AppHost.home logs in with.
     */
    static final String PHONE = "+86-13812345678";
    /** The phone id the doors see (the number without '+' and '-'). */
    static final String PHONE_ID = "8613812345678";
    /**
     * door() records every door on DOOR_BSSID, so wifi(DOOR_BSSID) puts the phone on the doors'
     * network, and OTHER_BSSID puts it on some other network.
     */
    static final String DOOR_BSSID = "a0:b1:c2:d3:e4:f5";
    static final String OTHER_BSSID = "06:17:28:39:4a:5b";

    final RelayStub relay;
    final HostServer server;
    final HostServer.User user;
    final List<DoorStub> doors = new ArrayList<>();
    /**
     * Set only by login, so reenter and open need login to have run first.
     */
    private ActivityController<? extends Activity> home;
    /** The screens started, Home first, and the intents that started them. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Runs parallel to screens: index i holds the intent that started screens[i], or null for
     * Home, which login started itself.
     */
    private final List<Intent> requests = new ArrayList<>();

    /**
     * The relay is built first because the server needs its port before server.start.
     */
    Doors() throws IOException {
        relay = new RelayStub();
        server = new HostServer();
        server.relayPort = relay.port();
        server.start();
        user = new HostServer.User();
        user.user_id = "500";
        user.phone = PHONE;
        user.nickname = "me";
        server.usersByPhone.put(PHONE, user);
    }

    /** A door that is already set up: linked to the relay and in the family on the server. */
    DoorStub door(String mac, String ip, String nickname) throws IOException {
        // The stub starts first, then links to the relay on loopback at the relay's own port.
        DoorStub door = new DoorStub(mac, ip).start().link("127.0.0.1", relay.port());
        doors.add(door);
        JsonObject d = new JsonObject();
        // Ids count up with the number of doors: the first door gets "701" and the second "702".
        d.addProperty("device_id", String.valueOf(700 + doors.size()));
        d.addProperty("nickname", nickname);
        // Puts a colon after every pair of characters that is not at the end, so "ACCF236686F4"
        // becomes "AC:CF:23:66:86:F4".
        d.addProperty("mac", mac.replaceAll("(..)(?!$)", "$1:"));
        d.addProperty("bssid", DOOR_BSSID);
        d.addProperty("ip", ip);
        d.addProperty("product_id", 4);
        d.addProperty("modelType", 0);
        d.addProperty("firmware_tcp_ip", "127.0.0.1");
        d.addProperty("firmware_tcp_port", relay.port());
        server.devicesOf(user).add(d);
        // Waits up to 2000 ms for the relay to report the door, so that a login right after this
        // finds the door linked.
        AppHost.until(() -> relay.hasDoor(mac), 2000);
        return door;
    }

    /** Joins the phone to a Wi-Fi network by its BSSID. */
    static void wifi(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID only follows the BSSID: "home" for the doors' network and "cafe" for any other.
        shadowOf(info).setSSID(bssid.equals(DOOR_BSSID) ? "home" : "cafe");
        shadowOf(info).setBSSID(bssid);
        // A network id of 1 marks the phone as joined; ListRulesTest uses -1 for a phone that is
        // not joined.
        shadowOf(info).setNetworkId(1);
        WifiManager wm = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Starts the app logged in (AppHost.home) and opens Home's device tab. */
    HomeActivity login() {
        // Clears the static state that an earlier test in the same JVM may have left.
        resetProcess();
        new Setting(AppHost.app()).setNetDevice("");
        new Setting(AppHost.app()).setNotFirstFlag5NewHelp();
        HomeActivity started = AppHost.home(PHONE);
        // The controller is kept so that reenter and next can drive Home's lifecycle.
        home = AppHost.controller(started);
        screens.add(home);
        // A null entry keeps requests the same length as screens.
        requests.add(null);
        AppHost.run(500);
        started.findViewById(R.id.llDevice).performClick();
        AppHost.run(300);
        return started;
    }

    /** The user leaves Home for a moment and comes back. */
    void reenter() {
        // Pause and resume reproduce leaving Home and coming back; ListRulesTest relies on resume
        // to restart the list's status round.
        home.pause();
        AppHost.run(100);
        home.resume();
        AppHost.run(300);
    }

    /** Taps the door's cell on Home's device tab; returns the screen that opens. */
    Activity open(String nickname) {
        // The cell only exists once the grid has laid out its children, so it is polled for up to
        // 3000 ms.
        AppHost.until(() -> cell(home.get(), nickname) != null, 3000);
        View item = cell(home.get(), nickname);
        // Climbs from the name's TextView through its parents to the row view with id rlItem, and
        // the click goes to that row.
        while (item.getId() != R.id.rlItem) {
            item = (View) item.getParent();
        }
        item.performClick();
        return next();
    }

    /** Taps a view of the top screen and returns the screen it opens. */
    Activity tap(int id) {
        // The top screen is always the last entry of screens.
        screens.get(screens.size() - 1).get().findViewById(id).performClick();
        return next();
    }

    /** The screen the top one started, started as the system does: the top one pauses. */
    private Activity next() {
        Activity top = screens.get(screens.size() - 1).get();
        // The application's queue holds each started intent, whether it was started with
        // startActivity or startActivityForResult.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        // The top activity's own for-result queue is drained as well, so a later call cannot find
        // a stale entry there.
        shadowOf(top).getNextStartedActivityForResult();
        // The top screen pauses before the new screen is created, which is the system's order.
        screens.get(screens.size() - 1).pause();
        ActivityController<? extends Activity> c;
        try {
            // The new screen is built with the intent itself, so its getIntent sees the extras. A
            // class that cannot be found fails the test.
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        screens.add(c);
        requests.add(intent);
        // setup takes the new screen through create, start and resume before the app gets 500 ms
        // to work.
        c.setup();
        AppHost.run(500);
        return c.get();
    }

    /** Back from the top screen (the Back key, or its own back view when it is given). */
    void back(int... backView) {
        Activity top = screens.get(screens.size() - 1).get();
        // Only the first id in backView is used. Either way, closed expects the screen to have
        // finished itself.
        if (backView.length > 0) {
            top.findViewById(backView[0]).performClick();
        } else {
            top.onBackPressed();
        }
        AppHost.run(200);
        closed();
    }

    /** Ends the top screen once it has finished itself, hands its result back and resumes the one below. */
    void closed() {
        // Pops both stacks together, so requests[i] stays the intent of screens[i].
        ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
        Intent request = requests.remove(requests.size() - 1);
        end(top);
        // At least one screen must remain below, so Home itself cannot be closed this way.
        Activity below = screens.get(screens.size() - 1).get();
        // The result code and intent are read from the ended screen's shadow. They reach the
        // screen below before it resumes, matching Android's rule that onActivityResult comes
        // before onResume.
        shadowOf(below).receiveResult(request, shadowOf(top.get()).getResultCode(),
                shadowOf(top.get()).getResultIntent());
        screens.get(screens.size() - 1).resume();
        AppHost.run(300);
    }

    /** The text of a view of a screen. */
    static String text(Activity screen, int id) {
        // The id must exist on the screen and be a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** What a new process starts with: no relay address and no open database yet (the device
     * list cached by an earlier test, with that test's relay, is cleared in login). */
    static void resetProcess() {
        // com.pd.jlm and com.pd each hold their own static relay addresses and database manager,
        // so all of them are cleared.
        com.pd.jlm.communication.RestClient.DJN_TCP_SERVER_IP = null;
        com.pd.jlm.communication.RestClient.AO_TCP_SERVER_IP = null;
        com.pd.communication.RestClient.DJN_TCP_SERVER_IP = null;
        com.pd.communication.RestClient.AO_TCP_SERVER_IP = null;
        com.pd.jlm.daos.PluginDBManager.instance = null;
        com.pd.daos.PluginDBManager.instance = null;
    }

    static Activity home(Doors world) {
        return world.home.get();
    }

    static DeviceFragment deviceTab(Activity home) {
        // Returns the first DeviceFragment found, and fails the test when the device tab has not
        // been added yet.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) {
                return (DeviceFragment) f;
            }
        }
        throw new AssertionError("no device tab");
    }

    /** The row of the device list that shows the nickname. */
    static DeviceScanResult row(Activity home, String nickname) {
        // Reads the adapter, so it finds rows that are not drawn. The first row with a matching
        // nickname wins, and null means no row has it.
        GridView grid = deviceTab(home).getView().findViewById(R.id.load_more_grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DeviceScanResult d = (DeviceScanResult) grid.getAdapter().getItem(i);
            if (nickname.equals(d.getNickName())) {
                return d;
            }
        }
        return null;
    }

    /** The nickname's text on the list, in the colour the list gives an online or offline door. */
    static TextView cell(Activity home, String nickname) {
        GridView grid = deviceTab(home).getView().findViewById(R.id.load_more_grid_view);
        // Only looks at child views the grid has drawn, so a row that has not been laid out yet
        // gives null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tvName);
            if (nickname.contentEquals(name.getText())) {
                return name;
            }
        }
        return null;
    }

    /** Pauses, stops and destroys a screen, each step that is still to come. */
    private static void end(ActivityController<? extends Activity> c) {
        // A screen that is already destroyed is skipped, so ending it a second time does nothing.
        if (!c.get().isDestroyed()) {
            try {
                // stop and destroy still run after pause throws.
                c.pause();
            } catch (RuntimeException e) {
                // paused already
            }
            c.stop();
            c.destroy();
        }
    }

    void stop() throws IOException {
        // Every screen is ended from the top down after AppHost.finishAll.
        AppHost.finishAll();
        for (int i = screens.size() - 1; i >= 0; i--) {
            end(screens.get(i));
        }
        // a status round still running when Home ended may have opened a link after it
        AppHost.run(200);
        // The TCP and UDP controllers of both stack copies are removed before the doors, the
        // server and the relay stop, in the reverse of the order they started.
        com.pd.cowoutletplugin.network.ProtocolTcpController.removeAllController();
        com.pd.cowoutletplugin.network.ProtocolUdpController.removeAllController();
        com.pd.plugin.jlm.network.ProtocolTcpController.removeAllController();
        com.pd.plugin.jlm.network.ProtocolUdpController.removeAllController();
        for (DoorStub d : doors) {
            d.stop();
        }
        server.stop();
        relay.stop();
    }
}
