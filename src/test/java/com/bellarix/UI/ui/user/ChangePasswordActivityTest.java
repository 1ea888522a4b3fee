/*
 * Tests the change-password screen in its two modes. Without extras it resets a password with an
 * SMS code sent by the test server. With type 2, for a logged-in user, the code field takes the
 * old password instead. Success is checked on the server's stored user and, in the logged-in mode,
 * on the saved authority. Refusals are checked by their toast and by the stored password staying
 * unchanged.
 */
package com.bellarix.UI.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChangePasswordActivityTest extends AppTestCase {

	/**
	 * Sets an EditText's text by id; an id not in the layout gives null, and the cast call throws.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void forgottenPasswordIsChangedWithTheSmsCode() {
		final ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(activity, R.id.tvAccount, "13800000002");
		activity.findViewById(R.id.tvGetsmscode).performClick();
		// The code can be read only after the server has handled the send request, so the test
		// waits for it.
		waitUntil(() -> server.smsCode("13800000002") != null);

		type(activity, R.id.etSmscode, server.smsCode("13800000002"));
		type(activity, R.id.etNewPassword, "newpass2");
		type(activity, R.id.etConfirmPassword, "newpass2");
		activity.findViewById(R.id.btChangePassword).performClick();
		waitUntil(activity::isFinishing);

		// RESULT_OK tells the caller the change worked, and logging in with the new password
		// confirms it.
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
		assertNull(login("13800000002", "newpass2"));
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		final ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(activity, R.id.tvAccount, "13800000002");
		activity.findViewById(R.id.tvGetsmscode).performClick();
		waitUntil(() -> server.smsCode("13800000002") != null);
		// Picks a code that differs from the one sent, whichever of the two values the server
		// generated.
		type(activity, R.id.etSmscode, "000000".equals(server.smsCode("13800000002")) ? "111111" : "000000");
		type(activity, R.id.etNewPassword, "newpass2");
		type(activity, R.id.etConfirmPassword, "newpass2");
		activity.findViewById(R.id.btChangePassword).performClick();
		// The toast is the only sign the request has ended; the stored password must still be the
		// seeded one.
		waitUntil(() -> latestToast() != null);
		assertEquals("abcdef", server.user("13800000002").get("password").getAsString());
	}

	@Test
	public void loggedInUserChangesPasswordWithTheOldOne() {
		assertNull(login("13800000002", "abcdef"));
		Intent intent = new Intent().putExtra("type", 2);
		final ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
		// With type 2 the account field is filled from the logged-in user.
		assertEquals("13800000002", ((EditText) activity.findViewById(R.id.tvAccount)).getText().toString());
		type(activity, R.id.etSmscode, "abcdef"); // this field takes the old password here
		type(activity, R.id.etNewPassword, "fresh123");
		type(activity, R.id.etConfirmPassword, "fresh123");
		activity.findViewById(R.id.btChangePassword).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("fresh123", server.user("13800000002").get("password").getAsString());
		// The saved authority changes too, so later logins from it use the new password.
		assertEquals("fresh123", UserService.getAuthority().getPassword());
	}

	@Test
	public void differentNewPasswordsAreRefused() {
		ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// The mismatch is caught with no account or code typed, and the screen stays open.
		type(activity, R.id.etNewPassword, "newpass2");
		type(activity, R.id.etConfirmPassword, "newpass3");
		activity.findViewById(R.id.btChangePassword).performClick();
		assertEquals(activity.getString(R.string.change_password_confirm_password_not_equals), latestToast());
		assertTrue(!activity.isFinishing());
	}
}
