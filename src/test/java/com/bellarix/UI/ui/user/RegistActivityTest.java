/*
 * Tests registration. A new number is stored on the test server and signs in again after
 * restartApp. A number already taken is refused, and its stored password is left as it was.
 * Differing passwords are refused before any account is created. The register helper fills all
 * three fields, taps register and accepts the confirmation dialog.
 */
package com.bellarix.UI.ui.user;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegistActivityTest extends AppTestCase {

	private RegistActivity register(String phone, String password) {
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etAccount)).setText(phone);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(password);
		activity.findViewById(R.id.btRegist).performClick();
		// the app asks to confirm the number; say yes
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The button used is the one carrying the platform's yes string.
		clickButton(confirm, activity.getString(android.R.string.yes));
		return activity;
	}

	@Test
	public void newPhoneNumberRegistersAndThenLogsIn() throws Exception {
		register("13700000009", "secret99");
		// Both must hold: the user exists on the server and UserService has set needsRefresh.
		waitUntil(() -> server.user("13700000009") != null && UserService.needsRefresh);
		assertEquals("secret99", server.user("13700000009").get("password").getAsString());

		restartApp(); // the app starts again and signs in with what it saved
		final boolean[] done = new boolean[1];
		// The listener only records that it ran; the username check shows the login worked.
		UserService.loginWithCurrentAuthority((rsp, error) -> done[0] = true);
		waitUntil(() -> done[0]);
		assertEquals("13700000009", UserService.getUserInfo().username);
	}

	@Test
	public void takenNumberIsRefused() {
		register("13800000001", "whatever1");
		waitUntil(() -> latestToast() != null);
		// The toast text is also the assertion message, so a failure shows what was reported.
		assertTrue(latestToast(), latestToast().contains("注册"));
		assertNull(UserService.loginResponse);
		// The seeded password is untouched.
		assertEquals("123456", server.user("13800000001").get("password").getAsString());
	}

	@Test
	public void passwordsThatDifferAreRefused() {
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etAccount)).setText("13700000008");
		((EditText) activity.findViewById(R.id.etPassword)).setText("secret99");
		((EditText) activity.findViewById(R.id.etConfirmPassword)).setText("secret98");
		activity.findViewById(R.id.btRegist).performClick();
		// The mismatch produces a toast, and no user is created for the number.
		assertNotNull(latestToast());
		assertNull(server.user("13700000008"));
	}
}
