/*
 * Walks the coin purchase across four screens. The caller starts a pay-method screen for a result,
 * that screen starts an order screen, and the order screen starts the payment activity. Each
 * result is handed back up the chain by hand because the activities are built separately and
 * nothing delivers results between them. The payment answer is set per test and reset to cancel
 * after each one. Order status and user balances are read from the server to check what a paid,
 * cancelled or expired order did.
 */
package com.bellarix.UI.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.pingplusplus.android.PaymentActivity;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Buying and giving coins: the plans, the order, the payment stand-in's answer and what the server then holds. */
public class LedouPayTest extends AppTestCase {

	@After
	public void unpaidAgain() {
		PaymentActivity.answerForTest("cancel");
	}

	static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen {@code from} was waiting on has finished: its result goes back. */
	static void handBack(Activity to, IntentForResult request, Activity from) {
		// Waiting until from is finishing ensures it has set its result before the code and data
		// are read off its shadow.
		waitUntil(from::isFinishing);
		// receiveResult finds the request by its Intent and calls the waiting activity's
		// onActivityResult with the finished screen's code and data.
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The next screen {@code from} started for a result, of that class (plain starts also sit in that list). */
	static IntentForResult started(Activity from, String className) {
		// The one-element array lets the lambda keep the entry it polled so it can be returned.
		IntentForResult[] next = new IntentForResult[1];
		// Each poll takes one entry off the started-for-result list, so entries of other classes
		// ahead of the wanted one are dropped.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& className.equals(next[0].intent.getComponent().getClassName()));
		return next[0];
	}

	static String status(String orderId) {
		return server.order(orderId).get("status").getAsString();
	}

	/** The recharge screen as the gift shop's recharge link opens it. */
	private static LedouAddActivity openRecharge() {
		login("13800000001", "123456");
		UserService.selectBaobao(2001);
		GiftShopActivity shop = GiftShopActivityTest.openShop("seedfeed0001", 1);
		shop.findViewById(R.id.recharge).performClick();
		LedouAddActivity add = build(LedouAddActivity.class, shadowOf(shop).getNextStartedActivity());
		// The plan list has two rows, and the header shows the user's 100 coins before any test
		// changes them.
		waitUntil(() -> ((ListView) add.findViewById(R.id.ledou_add_listView)).getChildCount() == 2);
		assertEquals("100个", text(add, R.id.ledou_add_TextView_number));
		return add;
	}

	/** From the caller's tap on pay: choose the way, pay the order made for it, and hand every result back. */
	private static String pay(Activity caller, String price) {
		// The caller has already tapped pay, so the pay-method screen is the next
		// started-for-result entry.
		IntentForResult toAliWx = started(caller, PayLedouAliWxActivity.class.getName());
		PayLedouAliWxActivity aliWx = build(PayLedouAliWxActivity.class, toAliWx.intent);
		aliWx.findViewById(R.id.family_button_pay_aliwx).performClick();
		IntentForResult toOrder = started(aliWx, PayLedouOrderActivity.class.getName());
		PayLedouOrderActivity order = build(PayLedouOrderActivity.class, toOrder.intent);
		// The order number on screen is the server's order id, which status looks up.
		String orderId = text(order, R.id.family_TextView_order);
		assertEquals("pending", status(orderId));
		// price is compared with 元 appended, so callers pass it exactly as shown, e.g. 10.00.
		assertEquals(price + "元", text(order, R.id.family_TextView_order_price));

		order.findViewById(R.id.family_Button_pay).performClick();
		// The order screen's Intent names this class, but a PaymentActivity is built from it, so
		// the answer set for the test becomes the result.
		IntentForResult toPay = started(order, "com.bellarix.UI.wxapi.WXPayEntryActivity");
		handBack(order, toPay, build(PaymentActivity.class, toPay.intent));
		// The order leaves pending only once the order screen has reported the payment result to
		// the server. Waiting here keeps the later hand-backs from racing that call.
		waitUntil(() -> !"pending".equals(status(orderId)));
		// Results go back innermost first: order to pay-method screen, then pay-method screen to
		// caller. Each hand-back waits for the inner screen to finish.
		handBack(aliWx, toOrder, order);
		handBack(caller, toAliWx, aliWx);
		return orderId;
	}

	@Test
	public void anUnpaidOrderIsCancelledAndLeavesTheCoins() {
		LedouAddActivity add = openRecharge();
		add.findViewById(R.id.family_Button_ledou_add_pay).performClick();
		String orderId = pay(add, "10.00");
		// With the default cancel answer, the order ends cancelled and the balance stays at 100.
		assertEquals("cancelled", status(orderId));
		assertEquals("支付取消,请返回或者继续", latestToast());
		waitUntil(() -> "100个".equals(text(add, R.id.ledou_add_TextView_number)));
		assertEquals(100, server.userByUid(1001).get("ledou").getAsInt());
	}

	@Test
	public void aPaidOrderBringsTheCoins() {
		PaymentActivity.answerForTest("success");
		LedouAddActivity add = openRecharge();
		add.findViewById(R.id.family_Button_ledou_add_pay).performClick();
		assertEquals("paid", status(pay(add, "10.00")));
		// The 10.00 plan adds 100 coins, so 100 becomes 200.
		waitUntil(() -> "200个".equals(text(add, R.id.ledou_add_TextView_number)));
		assertEquals(200, server.userByUid(1001).get("ledou").getAsInt());
	}

	@Test
	public void coinsGivenToAFamilyMemberArriveThere() {
		PaymentActivity.answerForTest("success");
		LedouAddActivity add = openRecharge();
		add.findViewById(R.id.family_Button_ledou_add_give).performClick();
		IntentForResult toGive = started(add, LedouGiveActivity.class.getName());
		LedouGiveActivity give = build(LedouGiveActivity.class, toGive.intent);
		ListView family = (ListView) give.findViewById(R.id.ledou_give_listView);
		waitUntil(() -> family.getChildCount() == 2);
		// The member is found by text rather than position, since the list holds two rows.
		int mum = shadowOf(family).findIndexOfItemContainingText("小明妈妈");
		family.performItemClick(family.getChildAt(mum), mum, mum);
		give.findViewById(R.id.family_Button_ledou_give_pay).performClick();
		assertEquals("paid", status(pay(give, "10.00")));
		// The coins land on the chosen member, 150, while the payer keeps 100, because the payer
		// pays money, not coins.
		assertEquals(150, server.userByUid(1002).get("ledou").getAsInt());
		assertEquals(100, server.userByUid(1001).get("ledou").getAsInt());
	}

	@Test
	public void coinsAreGivenWhereTheDecimalSeparatorIsAComma() {
		Locale locale = Locale.getDefault();
		// With a German locale, numbers format as 10,00 rather than 10.00. The test passes if the
		// give screen still reaches the pay-method screen.
		Locale.setDefault(Locale.GERMANY);
		try {
			LedouAddActivity add = openRecharge();
			add.findViewById(R.id.family_Button_ledou_add_give).performClick();
			LedouGiveActivity give = build(LedouGiveActivity.class, started(add, LedouGiveActivity.class.getName()).intent);
			ListView family = (ListView) give.findViewById(R.id.ledou_give_listView);
			waitUntil(() -> family.getChildCount() == 2);
			family.performItemClick(family.getChildAt(0), 0, 0);
			give.findViewById(R.id.family_Button_ledou_give_pay).performClick();
			started(give, PayLedouAliWxActivity.class.getName());
		} finally {
			// The default locale is process-wide, so it is restored even when the test fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theEndOfTheCountdownCancelsTheOrder() {
		LedouAddActivity add = openRecharge();
		add.findViewById(R.id.family_Button_ledou_add_pay).performClick();
		PayLedouAliWxActivity aliWx = build(PayLedouAliWxActivity.class, started(add, PayLedouAliWxActivity.class.getName()).intent);
		aliWx.findViewById(R.id.family_button_pay_aliwx).performClick();
		PayLedouOrderActivity order = build(PayLedouOrderActivity.class, started(aliWx, PayLedouOrderActivity.class.getName()).intent);
		String orderId = text(order, R.id.family_TextView_order);

		// Idling the main looper runs every delayed task due within that time. The order is still
		// pending after 29 minutes, and two more minutes, 31 in all, pass the countdown's end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		assertEquals("pending", status(orderId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitUntil(() -> "cancelled".equals(status(orderId)));
		waitUntil(order::isFinishing);
		// On expiry the order screen finishes with pay_result cancel for the screen that started
		// it.
		assertEquals("cancel", shadowOf(order).getResultIntent().getStringExtra("pay_result"));
	}
}
