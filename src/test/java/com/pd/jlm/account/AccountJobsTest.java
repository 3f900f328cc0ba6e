/*
 * Runs each account flow through the real screens. Each test seeds the HostServer held in server,
 * drives the UI by typing and clicking with helpers inherited from AccountRun, and lets AppHost
 * start the screens the app asks for. It then checks the screen reached, the toasts, the saved
 * Setting and the server's users and logged queries. The tests cover the start paths (saved phone,
 * none, offline), SMS-code and password login, zone picking, password and language changes, the
 * update prompt, About, logout, leaving by a double back press, and the help overlays.
 */
package com.pd.jlm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.ui.activity.AboutActivity;
import com.pd.jlm.ui.activity.AddFamilyMemberActivity;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoginByCodeActivity;
import com.pd.jlm.ui.activity.LoginByPwdActivity;
import com.pd.jlm.ui.activity.SetLanguageActivity;
import com.pd.jlm.ui.activity.SetPassActivity;
import com.pd.jlm.ui.activity.SysSetActivity;
import com.pd.jlm.ui.widget.NewHelpWindow;

import java.util.List;
import java.util.Locale;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.HostServer;

/** The account jobs A1 to A11 of shared/jobs.md, each from its start as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountRun {

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String string(int id) {
		return AppHost.app().getString(id);
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the app's connectivity check find no network; the
		// server is untouched.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void a1SavedPhoneLogsInAndHomeIsFilled() {
		// Ann is a member of Bob's family, which has a post and a door
		HostServer.User ann = addUser("2001", ZONE_PHONE, "Ann");
		// The family owner is added under a second zone phone and is linked both in the family's
		// member list and through that user's own familyId.
		addUser("2002", "+86-13900139000", "Bob");
		HostServer.Family family = new HostServer.Family();
		family.id = "f1";
		family.ownerId = "2002";
		family.memberIds.add("2002");
		family.memberIds.add("2001");
		server.families.put("f1", family);
		ann.familyId = "f1";
		server.usersByPhone.get("+86-13900139000").familyId = "f1";
		JsonObject post = new JsonObject();
		post.addProperty("user_id", "2002");
		post.addProperty("nickname", "Bob");
		post.addProperty("user_head", "");
		post.addProperty("type", "6");
		post.addProperty("content", "Hello family");
		post.addProperty("address", "");
		post.addProperty("time", "2026-01-02 10:00:00");
		family.news.add(post);
		JsonObject door = new JsonObject();
		door.addProperty("device_id", "7");
		door.addProperty("nickname", "Garage");
		door.addProperty("mac", "AC:CF:23:66:86:F4");
		door.addProperty("product_id", 4);
		door.addProperty("modelType", 0);
		family.devices.add(door);

		// home saves ZONE_PHONE first, so LoadingActivity logs in automatically and Home loads the
		// family.
		HomeActivity home = AppHost.home(ZONE_PHONE);
		// The member list, devices and feed load asynchronously, so the test waits up to 4 s for
		// both texts; the result is not used, since the asserts below check again.
		AppHost.until(() -> AppHost.texts(home).contains("Garage") && AppHost.texts(home).contains("Hello family"), 4000);
		assertEquals(ann.user_id, AppEngine.getInstance().getSetting().getUserId());
		assertEquals(ann.author_code, AppEngine.getInstance().getSetting().getAuthorCode());
		// Static login state on HomeActivity, set by the automatic login.
		assertTrue(HomeActivity.IS_LOGIN);
		assertEquals(1, HomeActivity.ACCOUNT_TYPE);
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.toString(), texts.contains("Bob"));
		assertTrue(texts.toString(), texts.contains("Hello family"));
		assertTrue(texts.toString(), texts.contains("Garage"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void a1NoSavedPhoneOpensCodeLogin() {
		Activity top = startApp();
		assertTrue(top instanceof LoginByCodeActivity);
		// No user was created, so no login request reached the server.
		assertTrue(server.usersByPhone.isEmpty());
	}

	@Test
	public void a1OfflineWithSavedPhoneOpensHome() {
		// A saved phone with no server user: offline, the app still opens Home, and the empty user
		// table shows it sent no login.
		AppEngine.getInstance().getSetting().setPhoneNum(ZONE_PHONE);
		offline();
		Activity top = startApp();
		assertTrue(top instanceof HomeActivity);
		assertTrue(server.usersByPhone.isEmpty());
	}

	@Test
	public void a1OfflineWithoutPhoneSaysSo() {
		offline();
		Activity top = startApp();
		// Neither Home nor code login is reached; the toast is the user's only feedback.
		assertFalse(top instanceof HomeActivity || top instanceof LoginByCodeActivity);
		assertEquals(string(R.string.no_network_first_login), toast());
	}

	@Test
	public void a2SmsCodeLogin() {
		Activity login = startApp();
		type(login, R.id.etPhoneNum, PHONE);
		click(login, R.id.btnGetCode);
		assertEquals(string(R.string.login_code_tip), nextToast(0));
		// The code typed is the one the SMS SDK last issued in this run.
		type(login, R.id.etCode, SMSSDK.getLastCode());
		click(login, R.id.btnLoginCode);
		Activity home = next();
		assertTrue(home instanceof HomeActivity);
		// The phone is saved with its zone prefix, the same key usersByPhone uses.
		assertEquals(ZONE_PHONE, AppEngine.getInstance().getSetting().getPhoneNum());
		assertEquals(server.usersByPhone.get(ZONE_PHONE).author_code,
				AppEngine.getInstance().getSetting().getAuthorCode());
	}

	@Test
	public void a3PasswordLogin() {
		HostServer.User user = addUser("2001", ZONE_PHONE, "Ann");
		// The password is set on the server's user directly, as if it had been chosen earlier.
		user.pwd = "secret1";
		Activity code = startApp();
		type(code, R.id.etPhoneNum, PHONE);
		click(code, R.id.btnLoginPass);
		Activity pwd = follow(200);
		assertTrue(pwd instanceof LoginByPwdActivity);
		// The password screen receives the typed number, without a zone prefix.
		assertEquals(PHONE, text(pwd, R.id.etPhoneNum));
		type(pwd, R.id.etPwd, "secret1");
		click(pwd, R.id.btnLoginPwd);
		assertTrue(next() instanceof HomeActivity);
		assertEquals("2001", AppEngine.getInstance().getSetting().getUserId());
		assertEquals(user.author_code, AppEngine.getInstance().getSetting().getAuthorCode());
		// The password goes in the request body, never in a URL.
		assertFalse(server.queries.toString().contains("secret1"));
	}

	@Test
	public void a4CountryPickReachesLoginAndAddMember() {
		Activity login = startApp();
		pickCountry(login, "Hong Kong");
		// Picking a country must update both the zone label and the country button.
		assertEquals("+852", text(login, R.id.tvZone));
		assertEquals("Hong Kong", text(login, R.id.btnCountries));
		type(login, R.id.etPhoneNum, "51234567");
		click(login, R.id.btnGetCode);
		nextToast(0);
		type(login, R.id.etCode, SMSSDK.getLastCode());
		click(login, R.id.btnLoginCode);
		HomeActivity home = (HomeActivity) next();
		// The server keys users as zone, dash, number, so this entry proves the picked zone was
		// sent with the login.
		assertNotNull("the login used the picked zone", server.usersByPhone.get("+852-51234567"));
		assertEquals("+852-51234567", AppEngine.getInstance().getSetting().getPhoneNum());

		click(home, R.id.ivPlus);
		Activity add = follow(500);
		assertTrue(add instanceof AddFamilyMemberActivity);
		// The add-member screen has its own country picker, so it is checked separately.
		pickCountry(add, "Japan");
		assertEquals("+81", text(add, R.id.tvZone));
	}

	/** Home, manage tab, settings row, then a row of SysSetActivity. */
	private static Activity settingsRow(HomeActivity home, int row) {
		manageRow(home, R.id.rlSet);
		Activity set = follow(300);
		assertTrue(set instanceof SysSetActivity);
		// The row click on SysSetActivity must start the screen under test, which the follow below
		// returns.
		click(set, row);
		return follow(300);
	}

	@Test
	public void a5ChangePassword() {
		HomeActivity home = AppHost.home(ZONE_PHONE);
		Activity pass = settingsRow(home, R.id.rlSetPwd);
		assertTrue(pass instanceof SetPassActivity);
		type(pass, R.id.etPass1, "secret1");
		type(pass, R.id.etPass2, "secret1");
		// The toast count is taken before the click, so only toasts shown after it are considered.
		int toasts = ShadowToast.shownToastCount();
		click(pass, R.id.btnSetPass);
		assertEquals(string(R.string.set_pass_succ), nextToast(toasts));
		assertEquals("secret1", server.usersByPhone.get(ZONE_PHONE).pwd);
		assertFalse(server.queries.toString().contains("secret1"));
		// A password change logs out: the saved phone is cleared, both screens finish, and code
		// login follows.
		assertEquals("", AppEngine.getInstance().getSetting().getPhoneNum());
		assertTrue(pass.isFinishing());
		assertTrue(home.isFinishing());
		assertTrue(follow(300) instanceof LoginByCodeActivity);
	}

	@Test
	public void a6ChangeLanguage() {
		HomeActivity home = AppHost.home(ZONE_PHONE);
		Activity lang = settingsRow(home, R.id.rlSetLag);
		assertTrue(lang instanceof SetLanguageActivity);
		click(lang, R.id.rlLan1);
		click(lang, R.id.btnRight);
		// Picking rlLan1 and confirming stores language 1; Home is then started again with the
		// Chinese locale.
		assertEquals(1, AppEngine.getInstance().getSetting().getLanguage());
		Activity again = follow(500);
		assertTrue(again instanceof HomeActivity);
		assertEquals(Locale.CHINESE, again.getResources().getConfiguration().locale);
	}

	@Test
	public void a7UpdatePrompt() {
		// The server advertises version 5, above the version About shows, so Home prompts on
		// start.
		server.latestVersion = 5;
		server.latestUrl = "http://downloads.example/app-5.apk";
		server.latestContent = "Faster doors";
		HomeActivity home = AppHost.home(ZONE_PHONE);
		Dialog prompt = null;
		// The last HAlertDialog shown is kept, in case Home showed other dialogs before it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof com.pd.jlm.ui.widget.HAlertDialog) {
				prompt = d;
			}
		}
		assertNotNull("Home shows the update prompt", prompt);
		assertEquals("New version: 5", text(prompt, R.id.tvTitle));
		assertEquals("Faster doors", text(prompt, R.id.tvContent));
		click(prompt, R.id.btnRight);
		// Confirming opens the download URL as an ACTION_VIEW intent with the URL as its data; it
		// has no component, so it is read here instead of followed.
		Intent browser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.latestUrl, browser.getDataString());
		assertFalse(prompt.isShowing());

		// After the prompt, the update row on the manage tab shows the new-version tip and opens
		// the same prompt again.
		assertEquals(string(R.string.update_new_tips), text(home, R.id.tvVerTip));
		manageRow(home, R.id.rlUpdate);
		Dialog again = latestDialog();
		assertTrue(again.isShowing());
		assertEquals(string(R.string.new_ver) + "5", text(again, R.id.tvTitle));
		click(again, R.id.btnRight);
		assertEquals(server.latestUrl, shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void a8About() {
		HomeActivity home = AppHost.home(ZONE_PHONE);
		manageRow(home, R.id.rlAbout);
		Activity about = follow(300);
		assertTrue(about instanceof AboutActivity);
		// About shows the app's own version.
		assertTrue(text(about, R.id.tvVersion).contains("1.0"));
	}

	@Test
	public void a9Logout() {
		HomeActivity home = AppHost.home(ZONE_PHONE);
		manageRow(home, R.id.rlLogout);
		Dialog confirm = latestDialog();
		assertEquals(string(R.string.loginout), text(confirm, R.id.tvContent));
		click(confirm, R.id.btnRight);
		assertEquals("", AppEngine.getInstance().getSetting().getPhoneNum());
		assertTrue(home.isFinishing());
		assertTrue(follow(300) instanceof LoginByCodeActivity);
	}

	@Test
	public void a10DoubleBackLeaves() throws Exception {
		HomeActivity home = AppHost.home(ZONE_PHONE);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the exit tip; Home stays open.
		assertEquals(string(R.string.back_exit_tip), toast());
		assertFalse(home.isFinishing());
		AppHost.run(200);
		// A second press 200 ms later finishes Home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// once Home has ended, its access point refresh (each second from its fourth) stops
		AppHost.endFinished();
		shadowOf(Looper.getMainLooper()).idle();
		// handler is Home's private refresh handler, read by reflection; the 3.5 s sleep passes
		// the point where another refresh would have been queued.
		Handler refresh = ReflectionHelpers.getField(home, "handler");
		Thread.sleep(3500);
		assertFalse(refresh.hasMessages(HomeActivity.UPDATELIST));
	}

	@Test
	public void a11HelpOverlays() {
		HomeActivity home = AppHost.home(ZONE_PHONE);
		Dialog family = latestDialog();
		// On the first visit to Home, the family overlay shows with its + and without an ivKnow
		// button.
		assertTrue(family instanceof NewHelpWindow && family.isShowing());
		assertNotNull(family.findViewById(R.id.ivPlus));
		assertNull(family.findViewById(R.id.ivKnow));
		// the family overlay's "+" opens the add-member screen, which shows its own overlay once
		click(family, R.id.ivPlus);
		assertFalse(family.isShowing());
		Activity add = follow(300);
		assertTrue(add instanceof AddFamilyMemberActivity);
		Dialog addHelp = latestDialog();
		assertTrue(addHelp instanceof NewHelpWindow && addHelp.isShowing());
		// The add-member overlay clears its first-time flag as it shows, so it appears only once.
		assertFalse(AppEngine.getInstance().getSetting().getIsFirstFlag4NewHelp());
		click(addHelp, R.id.ivKnow);
		assertFalse(addHelp.isShowing());

		// the device tab's overlay shows on its first visit only
		assertTrue(AppEngine.getInstance().getSetting().getIsFirstFlag5NewHelp());
		click(home, R.id.llDevice);
		Dialog device = latestDialog();
		assertTrue(device instanceof NewHelpWindow && device.isShowing());
		assertNotNull(device.findViewById(R.id.ivKnow));
		// Showing the device overlay clears its flag, so it does not appear on later visits.
		assertFalse(AppEngine.getInstance().getSetting().getIsFirstFlag5NewHelp());
		click(device, R.id.ivKnow);
		assertFalse(device.isShowing());
		click(home, R.id.llFamily);
		click(home, R.id.llDevice);
		// Revisiting the device tab opens no new overlay, so the latest dialog is still the one
		// that was dismissed.
		assertTrue(latestDialog() == device);
	}
}
