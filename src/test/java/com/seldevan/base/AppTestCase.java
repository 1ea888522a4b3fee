package com.seldevan.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.standin.StandInServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.task.TaskManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server (one per sandbox, on a free loopback port).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {
	/**
	 * One server per sandbox, shared by every test class and reset after each test.
	 */
	protected static final StandInServer server;

	static {
		try {
			// Port 0 asks for any free port.
			server = StandInServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		// Set in the static initializer, before any test starts the app.
		System.setProperty("bbg.server", server.root());
	}

	/** Idles the main looper until the condition holds (Volley replies arrive there), at most 10 s. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				// The time limit is checked only after a false condition, so a condition already
				// true never times out.
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				// The sleep gives network threads time to post their replies to the main looper.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// assertTrue's own AssertionError is not an Exception, so a timeout passes through
			// unwrapped.
			throw new AssertionError(e);
		}
		// Runs whatever the reply posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as the app does and waits for the reply. */
	protected static XltError login(String username, String password) {
		final XltError[] result = new XltError[1];
		final boolean[] done = new boolean[1];
		UserService.loginByPassword(username, password, new ResponseListener<RspLogin>() {
			@Override
			public void onResponse(RspLogin rsp, XltError error) {
				result[0] = error;
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
		// null means the login succeeded.
		return result[0];
	}

	/** Taps the view that opens the picture picker and chooses a small PNG from the gallery. */
	protected static void pickPicture(Activity screen, int viewId) throws Exception {
		screen.findViewById(viewId).performClick();
		ShadowActivity.IntentForResult pickAvatar = shadowOf(screen).getNextStartedActivityForResult();
		CaptureAndPickActivity pick = Robolectric.buildActivity(CaptureAndPickActivity.class, pickAvatar.intent).setup().get();
		ShadowActivity.IntentForResult gallery = shadowOf(pick).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File png = new File(pick.getCacheDir(), "chosen.png");
		// An 8×8 PNG in the picker's cache dir stands for the gallery choice.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// The gallery answers the picker first. The picker's result is then passed back to the
		// screen.
		shadowOf(pick).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(screen).receiveResult(pickAvatar.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** Clicks the button showing this text in a dialog. */
	protected static void clickButton(Dialog dialog, String text) {
		Button button = findButton(dialog.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, button);
		button.performClick();
	}

	private static Button findButton(View view, String text) {
		// getText is a CharSequence, hence contentEquals. The first match in depth-first order
		// wins.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	protected static String latestToast() {
		// null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The process ends and starts again: statics are gone, what the app saved stays. */
	protected static void restartApp() throws Exception {
		resetStatics();
		// onCreate runs again on the same Application instance, now over reset statics.
		XltbgApplication.getInstance().onCreate();
	}

	/** The app keeps its session in statics; a new test starts as a fresh install. */
	@After
	public void resetAppState() throws Exception {
		resetStatics();
		// let work already on its way to the main thread (uploads, downloads, tasks) arrive in this test
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ImageLoader.getInstance().destroy(); // its threads and its Application go with the test
		// screens left open would still be laid out while the next test's app starts
		for (View root : new java.util.ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews())) {
			// Copied first because removeView changes the list.
			WindowManagerGlobal.getInstance().removeView(root, true);
		}
		// Reset last, once no request of this test is left in flight.
		server.reset();
	}

	private static void resetStatics() throws Exception {
		// The task dispatcher and request queue stop before the cookies and login are cleared, so
		// no late reply writes a session back.
		TaskManager.stopDispatcher();
		CacheManager.refreshCache(XltbgApplication.getContext(), 0);
		VolleyRequests.getRequestQueue().cancelAll(request -> true); // no reply reaches the next test
		VolleyRequests.getRequestQueue().stop();
		CookieHttpStack.clearCookies();
		UserService.loginResponse = null;
		// authority is private, so it is cleared by reflection.
		Field authority = UserService.class.getDeclaredField("authority");
		authority.setAccessible(true);
		authority.set(null, null);
	}
}
