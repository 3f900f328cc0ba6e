package com.pd.jlm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pd.jlm.AppHost;
import com.pd.jlm.R;
import com.pd.jlm.communication.ErrorHandler;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoginByPwdActivity;
import com.pd.jlm.ui.activity.SetLanguageActivity;
import com.pd.jlm.ui.activity.SetPassActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Locale;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/**
 * The rules the account jobs rest on: the phone-number pattern of each country, the SMS code
 * tips, the login answer's error codes, SetPassActivity's checks and the language choice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountRun {

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Reads the string through the app context, so the expected text is in the same language the
	 * screens use.
	 */
	private static String string(int id) {
		return AppHost.app().getString(id);
	}

	/** Asks for a code for the typed number; returns the tip shown (empty when a code was sent). */
	private static String askCode(Activity login, String phone) {
		// Typing and then clicking btnGetCode runs the app's number check; click lets the main
		// loop run for 300 ms, so tvTip is already updated when it is read.
		type(login, R.id.etPhoneNum, phone);
		click(login, R.id.btnGetCode);
		return text(login, R.id.tvTip);
	}

	@Test
	public void phoneNumberPatternsPerCountry() {
		// A fresh start lands on the code-login screen with the +86 zone preselected.
		Activity login = startApp();
		assertEquals("+86", text(login, R.id.tvZone));
		assertEquals(string(R.string.login_phone_null), askCode(login, ""));
		// Each of these two numbers fails the +86 pattern the app applies, so no code is requested
		// and the button stays enabled.
		assertEquals(string(R.string.reg_phone_null), askCode(login, "12800138000"));
		assertEquals(string(R.string.reg_phone_null), askCode(login, "1380013800"));
		assertTrue(login.findViewById(R.id.btnGetCode).isEnabled());
		// An empty tip means the number passed; the zero passed to nextToast makes it wait for the
		// first toast of the test.
		assertEquals("", askCode(login, PHONE));
		assertEquals(string(R.string.login_code_tip), nextToast(0));
		assertFalse("the countdown runs", login.findViewById(R.id.btnGetCode).isEnabled());
		// The code sent for +86 is kept so it can be tried under another zone below.
		String chinaCode = SMSSDK.getLastCode();

		// another country brings its own pattern: a Chinese mobile number is no UK number
		pickCountry(login, "United Kingdom");
		assertEquals("+44", text(login, R.id.tvZone));
		assertEquals(string(R.string.reg_phone_null), askCode(login, PHONE));
		type(login, R.id.etPhoneNum, "7911123456");
		type(login, R.id.etCode, chinaCode);
		// Counting the toasts first makes nextToast wait for the answer to this click, not for the
		// earlier code tip.
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.btnLoginCode);
		// the code was sent to +86, so +44 has none
		assertEquals(string(R.string.login_code_tip_519), nextToast(toasts));
		// A failed code check never created a user on the server.
		assertTrue(server.usersByPhone.isEmpty());
	}

	@Test
	public void smsCodeTips() {
		Activity login = startApp();
		askCode(login, PHONE);
		nextToast(0);
		// With no code typed, the tip appears at once and nothing is sent.
		click(login, R.id.btnLoginCode);
		assertEquals(string(R.string.login_code_null), text(login, R.id.tvTip));
		String right = SMSSDK.getLastCode();
		// Picks a code that differs from the sent one in every case: if the sent code is "0000",
		// "1111" is typed instead.
		type(login, R.id.etCode, right.equals("0000") ? "1111" : "0000");
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.btnLoginCode);
		// Compared as literal text because no string resource is used for this message.
		assertEquals("The verification code is wrong.", nextToast(toasts));
		// After the failure the tip is cleared and the button enabled again, so the user can retry
		// on the same screen.
		assertEquals("", text(login, R.id.tvTip));
		assertTrue(login.findViewById(R.id.btnLoginCode).isEnabled());
		assertTrue(server.usersByPhone.isEmpty());
		assertFalse(login.isFinishing());
	}

	/** LoginByPwdActivity reached from the code screen, the number typed. */
	private Activity passwordScreen(String phone) {
		Activity code = startApp();
		type(code, R.id.etPhoneNum, phone);
		click(code, R.id.btnLoginPass);
		// The click only asks for LoginByPwdActivity; follow starts it and destroys the code
		// screen if that finished.
		Activity pwd = follow(200);
		assertTrue(pwd instanceof LoginByPwdActivity);
		return pwd;
	}

	/**
	 * Returns the toast the login answer produced. It also checks that the screen is left reusable
	 * (no tip, button enabled), which is what lets one screen serve several calls in a row.
	 */
	private static String loginWith(Activity pwd, String password) {
		type(pwd, R.id.etPwd, password);
		int toasts = ShadowToast.shownToastCount();
		click(pwd, R.id.btnLoginPwd);
		String shown = nextToast(toasts);
		assertEquals("", text(pwd, R.id.tvTip));
		assertTrue(pwd.findViewById(R.id.btnLoginPwd).isEnabled());
		return shown;
	}

	@Test
	public void loginAnswerErrorCodes() {
		Activity pwd = passwordScreen(PHONE);
		// 1001: nobody has this number
		assertEquals(string(R.string.no_user), loginWith(pwd, "secret1"));
		// 1048: the user has no password yet
		HostServer.User user = addUser("2001", ZONE_PHONE, "Ann");
		assertEquals(string(R.string.get_sms), loginWith(pwd, "secret1"));
		// 1049: a wrong password
		user.pwd = "secret1";
		assertEquals(string(R.string.pwd_error), loginWith(pwd, "secret2"));
		assertFalse(pwd.isFinishing());
		// None of the failures saved a user id or started another screen; follow(100) returning
		// null shows no start was requested.
		assertEquals("", AppEngine.getInstance().getSetting().getUserId());
		assertFalse(HomeActivity.IS_LOGIN);
		assertNull(follow(100));

		// the splash's auto-login opens Home whatever the answer, with the answer's text
		AppEngine.getInstance().getSetting().setPhoneNum("+86-1380013800x");
		Activity top = startApp();
		assertTrue(top instanceof HomeActivity);
		assertTrue(ShadowToast.showedToast(string(R.string.phone_error)));
		assertFalse(HomeActivity.IS_LOGIN);
	}

	/** A reply cut off in its body ends the wait with an error; another status is logged. */
	@Test
	public void loginRepliesThatBreak() throws Exception {
		Activity pwd = passwordScreen(PHONE);
		server.stop();
		// The status sits in a one-element array because the handler lambda can only read it;
		// changing status[0] changes the next reply.
		int[] status = {200};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HostServer.PORT), 0);
		http.createContext("/", ex -> {
			// The headers promise 100 bytes but fewer follow before the exchange is closed, so the
			// body is cut off partway.
			ex.sendResponseHeaders(status[0], 100);
			ex.getResponseBody().write("{\"status\":".getBytes());
			ex.close();
		});
		http.start();
		try {
			// A truncated body under status 200 ends the wait with the con_timeout text.
			assertEquals(string(R.string.con_timeout), loginWith(pwd, "secret1"));
			status[0] = 503;
			click(pwd, R.id.btnLoginPwd);
			// With status 503 the test looks for no toast; it polls up to 5 s for an ErrorHandler
			// log entry that starts with the status.
			assertTrue(AppHost.until(() -> ShadowLog.getLogsForTag(ErrorHandler.class.getName()).stream()
					.anyMatch(l -> l.msg.startsWith("error code:503")), 5000));
		} finally {
			http.stop(0);
		}
	}

	/** Home's manage tab, settings, then the password screen. */
	private static Activity setPassScreen() {
		HomeActivity home = AppHost.home(ZONE_PHONE);
		manageRow(home, R.id.rlSet);
		Activity set = follow(200);
		click(set, R.id.rlSetPwd);
		Activity pass = follow(200);
		assertTrue(pass instanceof SetPassActivity);
		return pass;
	}

	private static String setPass(Activity pass, String p1, String p2) {
		type(pass, R.id.etPass1, p1);
		type(pass, R.id.etPass2, p2);
		// Read before the click so nextToast returns this attempt's toast.
		int toasts = ShadowToast.shownToastCount();
		click(pass, R.id.btnSetPass);
		return nextToast(toasts);
	}

	@Test
	public void setPassChecks() {
		Activity pass = setPassScreen();
		HostServer.User user = server.usersByPhone.get(ZONE_PHONE);
		// Either field empty gives the same tip; a five-character password gives set_pass_6_tip
		// and unequal fields give set_pass_2_tip.
		assertEquals(string(R.string.set_pass_null_tip), setPass(pass, "", "secret1"));
		assertEquals(string(R.string.set_pass_null_tip), setPass(pass, "secret1", ""));
		assertEquals(string(R.string.set_pass_6_tip), setPass(pass, "abc12", "abc12"));
		assertEquals(string(R.string.set_pass_2_tip), setPass(pass, "secret1", "secret2"));
		// None of the local check failures stored a password on the server.
		assertNull(user.pwd);
		// the server refuses an old session: the toast names the phone that signed in since
		user.author_code = "signed-in-elsewhere";
		user.phone_model = "Other#Phone";
		assertEquals(AppHost.app().getString(R.string.login_again, "Other#Phone"), setPass(pass, "secret1", "secret1"));
		assertNull(user.pwd);
		assertFalse(pass.isFinishing());
		// The refusal leaves the saved phone number in place and keeps the screen open.
		assertEquals(ZONE_PHONE, AppEngine.getInstance().getSetting().getPhoneNum());
	}

	@Test
	public void languageChoice() {
		// a saved choice wins over the system's language from the start
		Locale.setDefault(Locale.CHINA);
		try {
			AppEngine.getInstance().getSetting().setLanguage(2);
			HomeActivity home = AppHost.home(ZONE_PHONE);
			// Choice 2 is shown as the lan2 label and applied as Locale.ENGLISH before any screen
			// is touched.
			assertEquals(Locale.ENGLISH, home.getResources().getConfiguration().locale);
			manageRow(home, R.id.rlSet);
			Activity set = follow(200);
			assertEquals(string(R.string.lan2), text(set, R.id.tvLaging));
			click(set, R.id.rlSetLag);
			Activity lang = follow(200);
			assertTrue(lang instanceof SetLanguageActivity);
			assertTrue(lang.findViewById(R.id.ivLan2).isShown());

			// the same choice again only closes the screen
			click(lang, R.id.rlLan2);
			click(lang, R.id.btnRight);
			assertTrue(lang.isFinishing());
			// Confirming the choice already saved finishes the screen without asking for a
			// restart, so follow finds nothing.
			assertNull(follow(100));

			// "follow the system" gives the system's Chinese
			click(set, R.id.rlSetLag);
			lang = follow(200);
			click(lang, R.id.rlLan0);
			click(lang, R.id.btnRight);
			// Choice 0 is saved at once, and the app asks to start Home again.
			assertEquals(0, AppEngine.getInstance().getSetting().getLanguage());
			Activity again = follow(300);
			assertTrue(again instanceof HomeActivity);
			// With choice 0 the locale comes from the default set above, which gives
			// Locale.CHINESE here.
			assertEquals(Locale.CHINESE, again.getResources().getConfiguration().locale);
		} finally {
			// Restored to US because Locale.setDefault changes the whole JVM, which later tests
			// share.
			Locale.setDefault(Locale.US);
		}
	}
}
