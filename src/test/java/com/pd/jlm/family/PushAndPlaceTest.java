/*
 * Runs three end-to-end scenarios under Robolectric, each on a fresh Run. In the first, a pushed
 * message becomes a notification that opens MessageActivity, and the push is then shown there as a
 * toast. In the second, ShowLocationMapActivity puts exactly one marker on the map, either from a
 * gps extra or from an address resolved through the Places shadow. In the third, a code login
 * leads Home to start D5Service, whose location report reaches the server. setUp builds the Run
 * before each test, and tearDown destroys any service a test built before stopping the Run. The
 * map checks read the map's private "overlays" and "infoWindow" fields by reflection.
 */
package com.pd.jlm.family;

import static com.pd.jlm.family.Run.A;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.common.FileManager;
import com.pd.jlm.data.Setting;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.service.D5Service;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoadingActivity;
import com.pd.jlm.ui.activity.LoginByCodeActivity;
import com.pd.jlm.ui.activity.MessageActivity;
import com.pd.jlm.ui.activity.ShowLocationMapActivity;

import cn.smssdk.SMSSDK;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** F12 pushed messages, F13 a place on the map, F14 the background location report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class PushAndPlaceTest {

    /**
     * Built anew for every test, so server data and reset app statics never carry over between
     * tests.
     */
    private Run run;
    /**
     * Only backgroundLocationReport sets this, so it stays null in the other tests and tearDown
     * must check it.
     */
    private ServiceController<D5Service> service;

    @Before
    public void setUp() throws Exception {
        run = new Run();
    }

    @After
    public void tearDown() {
        // The service built by hand is destroyed first, so its lifecycle ends while the Run's
        // server is still running.
        if (service != null) {
            service.destroy();
        }
        run.stop();
    }

    /** F12: a push becomes a notification that opens MessageActivity; an open one shows the next push. */
    @Test
    public void pushedMessage() throws Exception {
        // Run.home logs A in and waits until the family tab has members, so the app is fully
        // logged in before a push arrives.
        run.home(A);
        String push = "{\"type\":1001,\"msg\":\"Dinner at 7\",\"title\":\"Family\"}";
        // The push JSON goes straight to the protocol parser under code 104 with the application
        // context, the same entry point a received push would reach.
        AppEngine.getInstance().getProtocolParserUtil().parser(104, push, AppHost.app());
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push must have been posted under notification id 1; a missing notification makes the
        // next assertion fail.
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, so the
        // test can launch exactly what a tap would open.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity message = AppHost.launch(MessageActivity.class, open, 100);
        // The push's "msg" arrives as a toast, while the screen title comes from
        // R.string.message_title rather than from the push's "title" field.
        assertEquals("Dinner at 7", ShadowToast.getTextOfLatestToast());
        assertEquals(AppHost.app().getString(R.string.message_title),
                ((TextView) message.findViewById(R.id.tvTitle)).getText().toString());

        // With MessageActivity still open, a second push is expected to show its text in place as
        // a toast.
        String next = "{\"type\":1001,\"msg\":\"Bring bread\",\"title\":\"Family\"}";
        AppEngine.getInstance().getProtocolParserUtil().parser(104, next, AppHost.app());
        assertTrue(AppHost.until(() -> "Bring bread".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // A count of 1 proves the second push added no notification while the message screen was
        // open.
        assertEquals(1, shadowOf(nm).size());
    }

    /**
     * Fails unless the map holds exactly one overlay, and casts that overlay to Marker; callers
     * must wait for any asynchronous placement before calling it.
     */
    private static Marker marker(ShowLocationMapActivity screen) {
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        List<?> overlays = ReflectionHelpers.getField(map, "overlays");
        assertEquals(1, overlays.size());
        return (Marker) overlays.get(0);
    }

    /** F13: the place from the extras: a marker at the gps point, or at the address looked up; a number's contact name. */
    @Test
    public void placeOnTheMap() throws Exception {
        // The contact's number carries a country code and spaces while the nickname extra has
        // neither, so the screen must match numbers across formats to show the name.
        ContentValues ann = new ContentValues();
        ann.put(Phone.DISPLAY_NAME, "Ann");
        ann.put(Phone.NUMBER, "+86 138 0000 0005");
        // Registers a Rows provider under the contacts authority with display-name and number
        // columns, and adds the single contact row.
        Rows.at(ContactsContract.AUTHORITY, Phone.DISPLAY_NAME, Phone.NUMBER).add(ann);
        Intent i = new Intent(AppHost.app(), ShowLocationMapActivity.class).putExtra("message", "1 Bund Road")
                .putExtra("nickname", "13800000005").putExtra("gps", "121.4737,31.2304");
        ShowLocationMapActivity screen = AppHost.launch(ShowLocationMapActivity.class, i, 100);
        // The title shows the contact name looked up for the nickname number, not the number
        // itself.
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        Marker m = marker(screen);
        assertEquals("1 Bund Road", m.getTitle());
        assertEquals(31.2304, m.getPosition().latitude, 1e-6);
        assertEquals(121.4737, m.getPosition().longitude, 1e-6);
        MapView view = screen.findViewById(R.id.bmapView);
        BaiduMap map = view.getMap();
        // The marker's position is projected to screen pixels, and a down/up pair 50 ms apart at 2
        // px above that point acts as a tap on the marker.
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        // After the tap the map's private infoWindow field must be set, which shows the marker's
        // info window was opened.
        assertNotNull(ReflectionHelpers.getField(map, "infoWindow"));

        // With no gps extra, the screen must geocode the message text, and Places.at makes that
        // address resolve to latitude 39.9042 and longitude 116.4074.
        Places.at(39.9042, 116.4074, "2 Palace Street");
        i = new Intent(AppHost.app(), ShowLocationMapActivity.class).putExtra("message", "2 Palace Street")
                .putExtra("nickname", "Bob");
        ShowLocationMapActivity lookedUp = AppHost.launch(ShowLocationMapActivity.class, i, 100);
        // The lookup completes asynchronously, so the test waits up to 3000 ms for one overlay
        // before marker() asserts on the overlay count.
        assertTrue(AppHost.until(() -> ((List<?>) ReflectionHelpers.getField(
                ((MapView) lookedUp.findViewById(R.id.bmapView)).getMap(), "overlays")).size() == 1, 3000));
        assertEquals(39.9042, marker(lookedUp).getPosition().latitude, 1e-6);
    }

    /**
     * F14: a user whose tracking is on logs in with a code; Home starts the background service,
     * which reports the fix with its address (method 29), then empties its store.
     */
    @Test
    public void backgroundLocationReport() throws Exception {
        // Gives the location fix and its address, which the service later reports.
        Places.here(31.2304, 121.4737, "1 Bund Road");
        run.login(A);
        // The server only knows A after the login above, so the trajectory flag that switches
        // tracking on can only be set after that login.
        run.server.usersByPhone.get(A).trajectory = "1";
        // With no stored phone number, the app is expected to route from LoadingActivity to
        // LoginByCodeActivity rather than logging in automatically.
        new Setting(AppHost.app()).setPhoneNum("");
        AppHost.launch(LoadingActivity.class, null, 300);
        LoginByCodeActivity login = AppHost.next(LoginByCodeActivity.class, 5000);
        ((TextView) login.findViewById(R.id.etPhoneNum)).setText("13800000001");
        // Requesting a code must show the login_code_tip toast; SMSSDK.getLastCode then supplies
        // the code that was issued.
        login.findViewById(R.id.btnGetCode).performClick();
        assertTrue(Run.toast(Run.string(R.string.login_code_tip)));
        ((TextView) login.findViewById(R.id.etCode)).setText(SMSSDK.getLastCode());
        login.findViewById(R.id.btnLoginCode).performClick();
        AppHost.next(HomeActivity.class, 5000);
        // Robolectric only records started services, so the test takes Home's start intent and
        // builds and starts D5Service from it.
        Intent start = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(D5Service.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(D5Service.class, start).create().startCommand(0, 1);
        // Waits up to 5000 ms for the server to receive at least one track report.
        assertTrue(AppHost.until(() -> !run.server.tracks.isEmpty(), 5000));
        // A track's "data" field is itself a JSON string holding an array of points; the first
        // point carries the fix as "longitude,latitude" together with the address from
        // Places.here.
        JsonObject point = JsonParser.parseString(run.server.tracks.get(0).get("data").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("121.4737,31.2304", point.get("gps").getAsString());
        assertEquals("1 Bund Road", point.get("address").getAsString());
        // Once a report has been sent, the track store file must still exist but be emptied to
        // zero length.
        File store = new File(FileManager.getD5HomeInfoTrackPath());
        assertTrue(AppHost.until(() -> store.exists() && store.length() == 0, 3000));
    }
}
