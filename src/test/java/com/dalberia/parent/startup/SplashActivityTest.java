/*
 * Walks the app's start path with real launch intents. launch() resolves the launcher activity
 * from the package manager, open() checks an intent's target and builds that activity, and
 * typeLogin() fills and submits the login form. Results from the guide and login are handed back
 * to the splash through receiveResult, which is how the splash moves to its next screen. Every
 * controller goes into a static list so closeScreens can tear all of them down after each test.
 * The cases cover a first install, a restart with a saved session, a wrong password, and a session
 * ending on the hub.
 */
package com.dalberia.parent.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.user.LoginActivity;
import com.dalberia.parent.ui.GuideAnimActivity;
import com.dalberia.parent.ui.MainActivity;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.UserService;
import com.seldevan.base.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's page leads through the guide and the login to the hub, or straight to the hub. */
public class SplashActivityTest extends AppTestCase {
	/**
	 * Static because the static helpers add to it; it is emptied after every test so controllers
	 * don't carry over between cases.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			// Each controller is paused, stopped and destroyed in lifecycle order.
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Android starts the manifest's MAIN/LAUNCHER activity. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws Exception {
		Context app = XltbgApplication.getContext();
		// The launch intent comes from the package manager, so the test follows whichever activity
		// the manifest marks as launcher instead of naming one.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name from the intent's component so Robolectric can build it;
		// these casts are the unchecked ones the annotation silences.
		Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(start.getComponent().getClassName());
		ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(page, start).setup();
		opened.add(c);
		return c;
	}

	static <T extends Activity> T open(Class<T> type, Intent started) {
		// Fails before building anything if the intent targets a different activity than the
		// caller expects.
		assertEquals(type.getName(), started.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, started).setup();
		opened.add(c);
		return c.get();
	}

	static LoginActivity typeLogin(Intent started, String phone, String password) {
		LoginActivity login = open(LoginActivity.class, started);
		((EditText) login.findViewById(R.id.etAccount)).setText(phone);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btLogin).performClick();
		return login;
	}

	@Test
	public void freshInstallShowsTheGuideThenTheLoginThenTheHomeTab() throws Exception {
		Activity splash = launch().get();
		// The splash starts the guide for a result; the IntentForResult is kept so its intent can
		// be matched when the result is delivered.
		IntentForResult guideStarted = shadowOf(splash).getNextStartedActivityForResult();
		GuideAnimActivity guide = open(GuideAnimActivity.class, guideStarted.intent);
		// Advancing the main looper ten seconds lets the guide's timed animation run out so the
		// enter button can be tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the animation ends with the enter button
		guide.findViewById(R.id.in).performClick();
		assertTrue(guide.isFinishing());
		// Passing the guide clears the welcomebook flag; the other cases clear it by hand to skip
		// the guide.
		assertFalse(AppPreferences.getInstance().isFlagEnabled("welcomebook"));
		// The guide's result code and data are delivered to the splash, as Android would do on
		// return.
		shadowOf(splash).receiveResult(guideStarted.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());

		IntentForResult loginStarted = shadowOf(splash).getNextStartedActivityForResult();
		LoginActivity login = typeLogin(loginStarted.intent, "13800000002", "abcdef");
		// Login answers asynchronously, so the test waits for the screen to finish before relaying
		// its result.
		waitUntil(login::isFinishing);
		shadowOf(splash).receiveResult(loginStarted.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		// After both results, the splash must start the hub without asking for a result and then
		// finish.
		MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.main_bottom_bb)).isChecked());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_bbg).isVisible());
		assertEquals(1002, UserService.getUserInfo().uid);
		// Polls the test server until it records a push token for uid 1002.
		waitUntil(() -> server.pushToken(1002) != null); // the hub registers this device for push (57)
	}

	@Test
	public void aRestartWithTheSavedSessionGoesStraightToTheHub() throws Exception {
		assertNull(login("13800000001", "123456"));
		// With the guide marked as seen, only the saved session decides where the splash goes.
		AppPreferences.getInstance().clearFlag("welcomebook");
		restartApp();
		Activity splash = launch().get();
		waitUntil(splash::isFinishing); // logged in again with the saved phone and password, neither guide nor login
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// A second poll returning null proves the hub was the only screen started.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(1001, UserService.getUserInfo().uid);
		assertFalse(UserService.isSessionInvalid());
	}

	@Test
	public void aWrongPasswordStaysOnTheLoginWithTheServersMessage() throws Exception {
		AppPreferences.getInstance().clearFlag("welcomebook");
		Activity splash = launch().get();
		// The guide is skipped, so the first activity started for a result is the login.
		LoginActivity login = typeLogin(shadowOf(splash).getNextStartedActivityForResult().intent, "13800000001", "654321");
		waitUntil(() -> latestToast() != null);
		assertEquals("密码错误", latestToast());
		assertFalse(login.isFinishing());
		// The login stays open and no further screen is requested.
		assertNull(shadowOf(splash).getNextStartedActivityForResult()); // nothing after the login
		assertFalse(splash.isFinishing());
	}

	@Test
	public void whenTheSessionEndsTheStartPageComesBackWithTheLogin() throws Exception {
		assertNull(login("13800000001", "123456"));
		AppPreferences.getInstance().clearFlag("welcomebook");
		ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
		opened.add(hub);
		MainActivity main = hub.get();
		// Marking the session invalid must finish the hub at once and start the splash again.
		UserService.setSessionInvalid(true);
		assertTrue(main.isFinishing());
		// The new start is read from the application's shadow, where it is expected to be issued,
		// rather than from the finishing hub.
		Intent again = shadowOf(XltbgApplication.getInstance()).getNextStartedActivity();
		Activity splash = open(SplashActivity.class, again);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
