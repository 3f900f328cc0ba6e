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
import com.pd.plugin.jlm.activity.ApSetPwdActivity;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.widget.RoundProgressBar;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        DoorStub door = world.door("ACCF236686A1", "127.0.0.1").start();
        world.hotspot("JGM_A1", door);
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        HomeActivity home = world.home();
        Activity add = world.plus(home);

        add.findViewById(R.id.btnGo).performClick();
        ApDeviceAddActivity search = (ApDeviceAddActivity) AppHost.follow(500);
        ListView list = search.findViewById(R.id.listView);
        assertTrue(Adding.until(() -> list.getChildCount() == 1, 3000));
        assertTrue(AppHost.texts(search).contains("JGM_A1"));
        RoundProgressBar round = search.findViewById(R.id.roundProgressBar);
        int before = round.getProgress();
        AppHost.run(1500);
        assertTrue(round.getProgress() > before);

        // D5: picking it joins its hotspot with the factory password
        list.getChildAt(0).findViewById(R.id.ibSetName).performClick();
        ApSetPwdActivity setPwd = (ApSetPwdActivity) AppHost.follow(300);
        assertTrue(world.completeJoin());

        // D6: the new AP password goes to the door (cmd 20 to the gateway); the door is saved
        ((EditText) setPwd.findViewById(R.id.etPwd)).setText("gate-pass-9");
        ((EditText) setPwd.findViewById(R.id.etPwd1)).setText("gate-pass-9");
        setPwd.findViewById(R.id.btnGo).performClick();
        assertTrue(Adding.until(() -> Adding.apDevices().size() == 1, 4000));
        assertEquals("gate-pass-9", door.apPassword);
        DeviceScanResult saved = Adding.apDevices().get(0);
        assertEquals(1, saved.getModelType());
        assertEquals("AC:CF:23:66:86:A1", saved.getBssid());
        assertEquals("gate-pass-9", saved.getPassword());
        // the phone joins the hotspot again with the new password
        assertTrue(world.completeJoin());
    }
}
