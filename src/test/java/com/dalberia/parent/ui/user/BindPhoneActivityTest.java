/*
 * Signs in through WeChat's third-party login for an account that has no phone number. It then
 * drives the bind screen, either binding a number by SMS code or skipping from the action bar, and
 * both paths end with needsBind false.
 */
package com.dalberia.parent.ui.user;

import android.widget.EditText;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A WeChat account that signed in first binds a phone number, or skips and gets an account of its own. */
public class BindPhoneActivityTest extends AppTestCase {

	private void signInWithWeChat(String openid) {
		// The callback only flags that the reply came, and waitUntil idles the main looper until
		// it does; the new account must then need binding.
		final boolean[] done = new boolean[1];
		UserService.loginByThirdParty(1, openid, "微信用户", "", "token", (rsp, error) -> done[0] = true);
		waitUntil(() -> done[0]);
		assertTrue(UserService.needsBind());
	}

	@Test
	public void weChatUserBindsAPhoneWithItsSmsCode() {
		signInWithWeChat("wx-new-1");
		final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.etAccount)).setText("13500000005");
		bind.findViewById(R.id.tvGetsmscode).performClick();
		waitUntil(() -> server.smsCode("13500000005") != null);
		((EditText) bind.findViewById(R.id.etSmscode)).setText(server.smsCode("13500000005"));
		bind.findViewById(R.id.btBindingTelNumber).performClick();
		waitUntil(bind::isFinishing);

		assertEquals("13500000005", UserService.getUserInfo().mobile);
		assertFalse(UserService.needsBind());
		// The server's user under the new number carries wxbind 1.
		assertEquals(1, server.user("13500000005").get("wxbind").getAsInt());
	}

	@Test
	public void weChatUserSkipsBinding() {
		signInWithWeChat("wx-new-2");
		final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		// The action bar's right text is the skip control: the screen closes, and the need to bind
		// is cleared.
		bind.findViewById(R.id.actionbar_right_text).performClick();
		waitUntil(bind::isFinishing);
		assertFalse(UserService.needsBind());
	}
}
