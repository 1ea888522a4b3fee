/*
 * Covers login both through the screen and directly through UserService. The test object registers
 * on the default EventBus only in the test that needs the NewhandEvent, and unregisters before
 * asserting. Other tests cover local format checks, a server refusal shown as a toast, and a
 * refused login for the already-saved user. That refusal ends the session without calling the
 * listener. A final test logs in again from the saved authority after restartApp.
 */
package com.bellarix.UI.ui.user;

import android.app.Activity;
import android.widget.EditText;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.event.NewhandEvent;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.RspLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {
	/**
	 * Last NewhandEvent received; set only while this object is registered on the bus.
	 */
	private NewhandEvent newhand;

	/**
	 * EventBus delivers to this method by its name and parameter type once the object is
	 * registered.
	 */
	public void onEvent(NewhandEvent e) {
		newhand = e;
	}

	/**
	 * Builds a fresh screen on each call, types both fields and taps login without waiting for any
	 * reply.
	 */
	private LoginActivity typeAndLogin(String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etAccount)).setText(phone);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		activity.findViewById(R.id.btLogin).performClick();
		return activity;
	}

	@Test
	public void seededParentLogsInAndGetsNewhandTasks() {
		EventBus.getDefault().register(this);
		final LoginActivity activity = typeAndLogin("13800000001", "123456");
		// Both the finish and the event are awaited, since either may come first.
		waitUntil(() -> activity.isFinishing() && newhand != null);
		// Unregistering here keeps this object from receiving events after the test.
		EventBus.getDefault().unregister(this);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		RspLogin rsp = UserService.getLoginResponse();
		assertEquals(1001, rsp.member.uid);
		assertEquals(2, rsp.baobaodata.length);
		// selectDefaultBaobao must succeed before an active baby exists.
		assertTrue(UserService.selectDefaultBaobao());
		assertEquals(2001, UserService.getActiveBaobao().uid); // the baby the parent created comes first
		assertEquals("13800000001", UserService.getAuthority().getUsername());
		assertFalse(UserService.isSessionInvalid());
		assertTrue(newhand.info.taskarr.size() > 0);
	}

	@Test
	public void formatChecksRefuseBadInputBeforeAnyRequest() {
		// A phone number containing letters is refused first; then a password of only three
		// characters is refused.
		LoginActivity activity = typeAndLogin("1380000abcd", "123456");
		assertEquals(activity.getString(R.string.login_please_input_phone_number), latestToast());
		activity = typeAndLogin("13800000001", "123");
		assertEquals(activity.getString(R.string.regist_please_input_password), latestToast());
		assertFalse(activity.isFinishing());
		// No login response was stored by either attempt.
		assertNull(UserService.loginResponse);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		final LoginActivity activity = typeAndLogin("13800000001", "654321");
		waitUntil(() -> latestToast() != null);
		assertTrue(latestToast(), latestToast().contains("密码"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fatalCodeForTheSavedUserEndsTheSession() {
		assertNull(login("13800000001", "123456"));
		final boolean[] called = new boolean[1];
		// A wrong password for the user already saved by login is expected to mark the session
		// invalid instead of answering the listener.
		UserService.loginByPassword("13800000001", "bad-password", new ResponseListener<RspLogin>() {
			@Override
			public void onResponse(RspLogin result, XltError error) {
				called[0] = true;
			}
		});
		waitUntil(() -> UserService.isSessionInvalid());
		assertFalse(called[0]);
	}

	@Test
	public void savedAuthorityLogsInAgainAfterARestart() throws Exception {
		assertNull(login("13800000002", "abcdef"));
		// After restartApp the authority is still there, holding the old password.
		restartApp();
		assertEquals("abcdef", UserService.getAuthority().getPassword());
		final XltError[] result = new XltError[1];
		final RspLogin[] reply = new RspLogin[1];
		UserService.loginWithCurrentAuthority(new ResponseListener<RspLogin>() {
			@Override
			public void onResponse(RspLogin rsp, XltError error) {
				reply[0] = rsp;
				result[0] = error;
			}
		});
		// Waits for either a reply or an error; the checks that follow expect a reply and no
		// error.
		waitUntil(() -> reply[0] != null || result[0] != null);
		assertNull(result[0]);
		assertEquals(1002, reply[0].member.uid);
		assertNotNull(server.user("13800000002"));
	}
}
