/*
 * Drives the account screen against the server for user 13800000001. It binds WeChat from a posted
 * auth event and unbinds it through the confirm dialog, checks QQ sign-in when QQ is absent, and
 * binds a new phone number through the SMS-code screen. Each test checks both the server's stored
 * user record and the label the screen shows.
 */
package com.dalberia.parent.ui.user;

import android.app.Dialog;
import android.widget.EditText;

import com.bellarix.UI.R;
import com.bellarix.UI.event.WxAuthEvent;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountInfoActivityTest extends AppTestCase {

	@Test
	public void weChatIsBoundFromItsAnswerAndUnbound() {
		assertNull(login("13800000001", "123456"));
		AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		assertEquals(activity.getString(R.string.account_hasnot_binding), text(activity, R.id.tv_wx));

		activity.findViewById(R.id.layout_wx).performClick(); // asks WeChat, which is not on this device
		assertEquals("请先安装微信", latestToast());

		// WeChat's answer arrives through WXEntryActivity
		EventBus.getDefault().post(new WxAuthEvent(true, "", 1, "wx-open-1001", "token", "微信昵称", ""));
		// The wait needs both the server's wxbind field at 1 and the label changed, since the
		// screen updates only after the bind request's reply arrives.
		waitUntil(() -> server.user("13800000001").get("wxbind").getAsInt() == 1
				&& activity.getString(R.string.account_has_binding).equals(text(activity, R.id.tv_wx)));

		// With WeChat bound, tapping the same row opens a confirm dialog instead, and its 解除绑定
		// button unbinds.
		activity.findViewById(R.id.layout_wx).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		clickButton(confirm, "解除绑定");
		waitUntil(() -> server.user("13800000001").get("wxbind").getAsInt() == 0
				&& activity.getString(R.string.account_hasnot_binding).equals(text(activity, R.id.tv_wx)));
		// The cached login response is updated as well, not only the screen and the server.
		assertEquals(0, UserService.getLoginResponse().wxbind);
	}

	@Test
	public void qqSignInAnswersThatQqIsMissing() {
		assertNull(login("13800000001", "123456"));
		AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		activity.findViewById(R.id.layout_qq).performClick();
		assertEquals("未安装QQ", latestToast());
		// With no QQ app, nothing reaches the server and qqbind stays 0.
		assertEquals(0, server.user("13800000001").get("qqbind").getAsInt());
	}

	@Test
	public void anotherPhoneNumberIsBoundWithItsSmsCode() {
		assertNull(login("13800000001", "123456"));
		AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		account.findViewById(R.id.layout_phonenumber).performClick();
		// The account screen starts BindPhoneActivity for a result, and that intent is used to
		// build the bind screen by hand.
		ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();

		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
		((EditText) bind.findViewById(R.id.etAccount)).setText("13600000006");
		bind.findViewById(R.id.tvGetsmscode).performClick();
		// The SMS code is read back from the server once the request has reached it.
		waitUntil(() -> server.smsCode("13600000006") != null);
		((EditText) bind.findViewById(R.id.etSmscode)).setText(server.smsCode("13600000006"));
		bind.findViewById(R.id.btBindingTelNumber).performClick();
		waitUntil(bind::isFinishing);

		assertEquals("13600000006", server.userByUid(1001).get("mobile").getAsString());
		// The bind screen's result is handed back to the account screen, which then shows the
		// bound label followed by the new number, as activityText builds it.
		shadowOf(account).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals(activityText(account), text(account, R.id.tv_phonenumber));
	}

	private static String activityText(AccountInfoActivity a) {
		return a.getString(R.string.account_has_binding) + " 13600000006";
	}
}
