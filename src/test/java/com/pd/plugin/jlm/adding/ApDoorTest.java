package com.pd.plugin.jlm.adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pd.R;
import com.pd.jlm.AppHost;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.plugin.jlm.activity.ApDeviceControlActivity;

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
        door = world.apDoor("JGM_C3", "ACCF236686C3", "127.0.0.1", "gate-pass-9");
        Adding.onWifi(Adding.HOME_SSID, Adding.HOME_BSSID, "127.0.0.1");
        home = world.home();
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
        assertTrue(Adding.until(() -> door.doorStatus == 2, 4000));
        assertTrue(Adding.until(() -> AppHost.texts(control).contains("Door open"), 3000));
        control.findViewById(R.id.ivUSBOnOff).performClick();
        assertTrue(Adding.until(() -> door.doorStatus == 0, 1000));
        control.findViewById(R.id.ivStop).performClick();
        assertTrue(Adding.until(() -> door.doorStatus == 4, 1000));
        control.findViewById(R.id.ivLock).performClick();
        assertTrue(Adding.until(() -> AppHost.texts(control).contains("Locked"), 3000));
        assertEquals(3, door.lockStatus);
    }
}
