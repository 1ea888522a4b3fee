/*
 * Drives the invitation flow against the test server. A logged-in parent opens RequestActivity,
 * which must show the code the server holds for baby 2001, and the SMS button must put that code
 * into the started intent. After a restart, a second parent types the code into
 * RegistRequestActivity, and once it is verified the baby must be in that parent's list. A second
 * case types a code the server does not know and expects the refusal toast.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.widget.EditText;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent mints the baby's invitation code and sends it; another parent redeems it and then has the baby. */
public class RequestActivityTest extends AppTestCase {

	@Test
	public void invitationCodeIsMintedSentAndRedeemed() throws Exception {
		assertNull(login("13800000001", "123456"));
		UserService.selectDefaultBaobao();
		final RequestActivity request = Robolectric.buildActivity(RequestActivity.class).setup().get();
		// Both conditions are checked together. The server must have minted a code for baby 2001,
		// and the screen's code field must show that same string, so the code read next is the one
		// on screen.
		waitUntil(() -> server.invitationCode(2001) != null
				&& server.invitationCode(2001).equals(text(request, R.id.tvrequestcode)));
		String code = server.invitationCode(2001);

		request.findViewById(R.id.btSendbysms).performClick();
		Intent sms = shadowOf(request).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").contains(code));
		request.findViewById(R.id.btSendbyqq).performClick(); // QQ is not on this device: nothing is sent
		assertEquals(null, shadowOf(request).getNextStartedActivity());

		// Restarting before the second login keeps the minting parent's session apart from the
		// redeeming one.
		restartApp();
		assertNull(login("13800000003", "123456"));
		final RegistRequestActivity redeem = Robolectric.buildActivity(RegistRequestActivity.class).setup().get();
		((EditText) redeem.findViewById(R.id.etrequestcode)).setText(code);
		redeem.findViewById(R.id.btVerify).performClick();
		// Verification counts as done once UserService flags a refresh while the session is still
		// valid.
		waitUntil(() -> UserService.needsRefresh && !UserService.isSessionInvalid());

		// A fresh login comes before the scan, so the list read below is fetched after redeeming.
		assertNull(login("13800000003", "123456"));
		boolean hasBaby = false;
		for (BaobaoData b : UserService.getBaobaoArray()) {
			// Using |= keeps the flag true once any entry has uid 2001, whatever order the babies
			// come in.
			hasBaby |= b.uid == 2001;
		}
		assertTrue(hasBaby);
	}

	@Test
	public void wrongCodeIsRefused() {
		assertNull(login("13800000003", "123456"));
		final RegistRequestActivity redeem = Robolectric.buildActivity(RegistRequestActivity.class).setup().get();
		((EditText) redeem.findViewById(R.id.etrequestcode)).setText("nosuchcode");
		redeem.findViewById(R.id.btVerify).performClick();
		waitUntil(() -> latestToast() != null);
		assertEquals("邀请码无效", latestToast());
	}
}
