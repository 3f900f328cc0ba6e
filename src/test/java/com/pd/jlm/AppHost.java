/*
 * Drives the app under Robolectric for tests. Every screen built here is added to the static
 * started list, which controller, endFinished, resume and finishAll use; only finishAll empties
 * that list. Time advances in wall-clock steps: run idles the main looper in 100 ms slices with
 * short sleeps, so the app's own network threads can make progress, and launch, next, follow and
 * until all build on run. follow turns the intents the app started into created and resumed
 * screens, and next repeats follow until a screen of the wanted class appears.
 */
package com.pd.jlm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pd.jlm.data.Setting;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import standin.HostServer;

/**
 * The host's part of a run under Robolectric: the task list the app reads, starting the screens
 * the app asks for, letting the loopers and the network threads run, and reading a screen.
 */
public final class AppHost {

    /**
     * Controllers of every screen built here, in start order; finishAll walks this list backwards.
     */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The task list the app reads in BaseActivity.onResume (one task, the app's own). */
    public static void runningTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), "com.pd.jlm.ui.activity.LoadingActivity");
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Launches a screen as the system does, then runs what it starts for the given time. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent, long millis) {
        // The task list is set again before each launch, since the app reads it on resume.
        runningTask();
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(screen)
                : Robolectric.buildActivity(screen, intent);
        started.add(c);
        // setup runs create, start, postCreate, resume and visible, so the returned screen is in
        // front before the app runs.
        T activity = c.setup().get();
        run(millis);
        return activity;
    }

    /** Saves the phone as a login does, starts the app at LoadingActivity (auto-login) and returns Home. */
    public static HomeActivity home(String phone) {
        // A saved phone number sends LoadingActivity down its auto-login path.
        new Setting(app()).setPhoneNum(phone);
        launch(LoadingActivity.class, null, 300);
        return next(HomeActivity.class, 5000);
    }

    /** Runs the app, starting the screens it asks for, until it starts one of the given class. */
    public static <T extends Activity> T next(Class<T> screen, long millis) {
        // Each round starts any screens the app asked for, giving each one 300 ms, then runs 100
        // ms more. Only the last screen of a chain counts, so a wanted screen followed in the same
        // round by another screen is missed.
        long end = System.currentTimeMillis() + millis;
        Activity last = null;
        while (System.currentTimeMillis() < end) {
            Activity started = follow(300);
            if (started != null) {
                last = started;
            }
            if (screen.isInstance(last)) {
                return screen.cast(last);
            }
            run(100);
        }
        // The message names the last screen reached, to show where the chain stopped.
        throw new AssertionError("no " + screen.getSimpleName() + " started; last: " + last);
    }

    /** Runs the app until the condition holds or the time is up (finished screens end); returns the condition. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each step, so a condition that already holds returns at
        // once without running the app; after the deadline it is checked once more for the return
        // value.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
            // Finished screens are destroyed at every step, so a finish() made while waiting ends
            // that screen as it would on a device.
            endFinished();
        }
        return condition.getAsBoolean();
    }

    /** A pull down on a list, back at its top, that reaches the refresh point (the frame's handler is asked as the frame asks it). */
    public static void pull(PtrFrameLayout frame, AbsListView list) {
        // The frame's private handler is read by reflection, so it can be asked whether a refresh
        // may start the same way the frame asks it.
        PtrHandler handler = ReflectionHelpers.getField(frame, "mPtrHandler");
        // The list is moved back to its first row before the handler is asked.
        list.setSelection(0);
        if (!until(() -> handler.checkCanDoRefresh(frame, frame.getContentView(), frame.getHeaderView()), 2000)) {
            throw new AssertionError("the list cannot be pulled down");
        }
        // onRefreshBegin is called directly in place of a drag gesture.
        handler.onRefreshBegin(frame);
    }

    /** The controller of a screen started here. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : started) {
            // Controllers are matched by identity, so only the instance built here is found.
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Lets the main looper and the app's threads run for about the given time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // idleFor advances the paused main looper's clock by 100 ms and runs the tasks due by
            // then, while the sleep gives real threads time. Each pass moves looper time 100 ms
            // but wall time only about 20 ms plus the work, so looper time runs ahead of real
            // time. The do-while guarantees at least one pass, even for 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the loop carries on until the time is up.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the screens the app asked the system for, in order; returns the last, or null. */
    public static Activity follow(long millis) {
        Activity top = null;
        // getNextStartedActivity removes the intent it returns, so each request is started only
        // once.
        Intent next = shadowOf(app()).getNextStartedActivity();
        // An intent with no component, such as a browser ACTION_VIEW, ends the loop; it has
        // already been taken off the queue and is not started.
        while (next != null && next.getComponent() != null) {
            try {
                // The screen class is loaded by its component name; a class that is not an
                // Activity makes asSubclass throw ClassCastException.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, next);
                started.add(c);
                top = c.setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Each new screen runs for millis before the next request is read, so the screens it
            // starts in turn are followed as well.
            run(millis);
            next = shadowOf(app()).getNextStartedActivity();
        }
        return top;
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only getText is read, so hints are left out, and so are empty texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws a screen at 480x800 into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The screen is measured and laid out at exactly 480x800, so the picture does not depend
        // on the emulated screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // png must have a parent directory in its path; that directory is created when it is
        // missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Destroys the started screens that called finish(). */
    public static void endFinished() {
        for (ActivityController<? extends Activity> c : started) {
            // Screens that are already destroyed are skipped; an exception from a screen in any
            // other state is ignored.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already ended
                }
            }
        }
    }

    /** Ends the screens started in this run. */
    public static void finishAll() {
        // Screens are ended newest first, top of the stack down.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended by the app
            }
        }
        // Cleared so the next run starts with no controllers.
        started.clear();
    }

    /**
     * Brings a started screen back to the front (paused, then resumed), as when the one above it
     * ends; the screens that finished are destroyed first, as the system does.
     */
    public static void resume(Activity activity) {
        // Finished screens are destroyed first, so the resumed screen is the one in front, as
        // after a back press.
        endFinished();
        controller(activity).pause().resume();
    }

    /** Sends one request to the server stand-in as the app does (GET /interface), as another phone would. */
    public static JsonObject serverCall(int method, JsonObject data) throws IOException {
        // The method number is sent twice: in the JSON as nns_method and in the query string.
        data.addProperty("nns_method", method);
        // The JSON is URL-encoded into the data parameter of a GET to HostServer's port on
        // loopback.
        URL url = new URL("http://127.0.0.1:" + HostServer.PORT + "/interface?method=" + method + "&data="
                + URLEncoder.encode(data.toString(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as UTF-8 and must be a JSON object; a non-2xx status makes
            // getInputStream throw IOException.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            c.disconnect();
        }
    }
}
