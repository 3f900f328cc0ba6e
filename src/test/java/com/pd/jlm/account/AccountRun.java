/*
 * Base for the account tests. Before each test it starts a RelayStub and a HostServer wired to the
 * relay's port, then overwrites every saved Setting value and HomeActivity's static version fields
 * so the app starts as if newly installed. After each test it finishes all screens and then stops
 * both servers. The static helpers wrap AppHost: follow, next and startApp start the screens the
 * app asked for. click and pickCountry act and then let the main loop run. nextToast waits on the
 * toast count. Subclasses read server to add users and to inspect what the app stored.
 */
package com.pd.jlm.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pd.jlm.AppHost;
import com.pd.jlm.data.Setting;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoadingActivity;


import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;
import standin.RelayStub;

/**
 * What the account tests share: the server and relay stand-ins, a clean start the way the app
 * makes one, and the steps a user takes (start the app, tap, type).
 */
public abstract class AccountRun {

	static final String PHONE = "13800138000";
	/**
	 * The zone-and-number form is the one the server keys users by and the app saves as its phone
	 * number.
	 */
	static final String ZONE_PHONE = "+86-" + PHONE;

	HostServer server;
	private RelayStub relay;

	@Before
	public void startServer() throws Exception {
		relay = new RelayStub();
		server = new HostServer();
		// The relay port must be given to the server before start.
		server.relayPort = relay.port();
		server.start();
		// A fresh install: nothing saved, no login answer seen yet.
		AppEngine.getInstance().init(AppHost.app());
		Setting setting = AppEngine.getInstance().getSetting();
		setting.setPhoneNum("");
		setting.setUserId("");
		setting.setAuthorCode("");
		setting.setLanguage(0);
		setting.setMember("");
		setting.setNews("");
		setting.setNetDevice("");
		// These are static fields, so they keep their values from one test to the next in the same
		// JVM unless cleared.
		HomeActivity.VERSION_URL = "";
		HomeActivity.VERSION_CODE = "";
	}

	@After
	public void stopServer() throws Exception {
		// Screens are finished before the servers stop.
		AppHost.finishAll();
		server.stop();
		relay.stop();
	}

	/** Starts the screens the app asked for; the ones that finished are destroyed. */
	static Activity follow(long millis) {
		Activity top = AppHost.follow(millis);
		// Destroys the screens that finished along the way, so later lookups only see live ones.
		AppHost.endFinished();
		return top;
	}

	/** A user the server knows already. */
	HostServer.User addUser(String id, String phone, String nickname) {
		HostServer.User user = new HostServer.User();
		user.user_id = id;
		user.phone = phone;
		user.nickname = nickname;
		server.usersByPhone.put(phone, user);
		return user;
	}

	/** Waits for the app to start a screen (as after a server answer), then follows it. */
	static Activity next() {
		// Waits up to 5 s for a start request, which covers an answer arriving on another thread.
		AppHost.until(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
		return follow(300);
	}

	/** Waits for the next toast, as after a server answer; returns its text. */
	static String nextToast(int shownBefore) {
		// The result of until is ignored. If no new toast arrives within 5 s, the latest older
		// toast is returned instead.
		AppHost.until(() -> ShadowToast.shownToastCount() > shownBefore, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the app from its launcher and returns the screen it ends on. */
	static Activity startApp() {
		// The launcher runs for 600 ms, then the wait ends on either a requested screen or a first
		// toast. If nothing was started, the launcher itself is returned.
		Activity loading = AppHost.launch(LoadingActivity.class, null, 600);
		AppHost.until(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null
				|| ShadowToast.shownToastCount() > 0, 5000);
		Activity next = follow(300);
		return next == null ? loading : next;
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		assertNotNull("no view " + id + " on " + screen, v);
		// performClick returns true only when a listener handled the click, so a view without one
		// fails here.
		assertTrue(v.performClick());
		AppHost.run(300);
	}

	static void click(Dialog dialog, int id) {
		assertTrue(dialog.findViewById(id).performClick());
		AppHost.run(300);
	}

	static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens CountryPage with btnCountries and picks the row of a country. */
	static void pickCountry(Activity screen, String name) {
		click(screen, com.pd.jlm.R.id.btnCountries);
		// CountryPage is shown as an AlertDialog list; rows are matched by their toString
		// containing the name, and the first match is clicked.
		AlertDialog list = (AlertDialog) latestDialog();
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).toString().contains(name)) {
				shadowOf(list).clickOnItem(i);
				AppHost.run(200);
				return;
			}
		}
		// Fails the test when no row contains the name.
		throw new AssertionError(name + " is not listed");
	}

	/** Taps a Home tab, then a row of the manage tab. */
	static void manageRow(HomeActivity home, int row) {
		click(home, com.pd.jlm.R.id.llManage);
		click(home, row);
	}
}
