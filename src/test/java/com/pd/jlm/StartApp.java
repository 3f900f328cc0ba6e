/*
 * Runs the app's start once against local RelayStub, HostServer and DoorStub instances and reports
 * where it lands. LoadingActivity runs for 2 s, then follow starts whatever screen it asked for.
 * The texts of the screen reached are printed and the screen is drawn to target/start.png. The
 * finally block stops all three, even when a step fails.
 */
package com.pd.jlm;

import android.app.Activity;

import com.pd.jlm.ui.activity.LoadingActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.DoorStub;
import standin.HostServer;
import standin.RelayStub;

/**
 * The start of the app under Robolectric, its host here: starts the stand-ins of stubs/ on
 * loopback, launches LoadingActivity, lets it run, prints the texts of the screen that is open
 * then and writes that screen to target/start.png. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        RelayStub relay = new RelayStub();
        HostServer server = new HostServer();
        // The relay's port must be set before start, so the server knows where to reach the relay.
        server.relayPort = relay.port();
        server.start();
        DoorStub door = new DoorStub("ACCF236686F4", "127.0.0.2").start();
        try {
            Activity top = AppHost.launch(LoadingActivity.class, null, 2000);
            Activity next = AppHost.follow(2000);
            // If LoadingActivity started no other screen, LoadingActivity itself is reported.
            if (next != null) {
                top = next;
            }
            System.out.println("Screen: " + top.getClass().getName());
            for (String text : AppHost.texts(top)) {
                System.out.println("  " + text);
            }
            File png = new File("target/start.png");
            AppHost.screenshot(top, png);
            System.out.println("Written: " + png.getAbsolutePath());
        } finally {
            door.stop();
            server.stop();
            relay.stop();
        }
    }
}
