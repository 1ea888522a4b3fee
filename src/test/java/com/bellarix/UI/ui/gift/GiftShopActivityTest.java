/*
 * Drives the gift shop through Robolectric against the in-process test server. A set-up activity
 * starts the shop, and the test taps the gift grid and uses the count dialog. It then checks the
 * on-screen coin balance, the latest toast and the server's user and feed records. openShop is
 * static so the help and recharge tests reuse it to reach the shop. The last test sends as one
 * user, then logs in as another to read the received-gift list, so it depends on login switching
 * the session.
 */
package com.bellarix.UI.ui.gift;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift shop as a feed's gift button opens it, and the people who sent a gift. */
public class GiftShopActivityTest extends AppTestCase {

	/** The shop for a feed, started with the Intent the feed list builds. */
	static GiftShopActivity openShop(String guid, int dtype) {
		// A plain activity plays the feed screen only so that start has a context. The Intent
		// start fires is read back from its shadow and built by hand instead of being launched by
		// the system.
		Activity feeds = Robolectric.buildActivity(Activity.class).setup().get();
		GiftShopActivity.start(feeds, guid, dtype);
		GiftShopActivity shop = Robolectric.buildActivity(GiftShopActivity.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
		// The grid fills asynchronously from the server. Waiting for a non-zero count keeps send
		// from looking up an item before the adapter has any.
		waitUntil(() -> ((GridView) shop.findViewById(R.id.gift_list)).getCount() > 0);
		return shop;
	}

	/** Taps a gift, sets the count with the dialog's + button and taps send. */
	static void send(GiftShopActivity shop, String giftName, int count) {
		GridView grid = (GridView) shop.findViewById(R.id.gift_list);
		// The adapter position is also used as the child index, the position and the id. Position
		// and child index only match while the grid shows from its first item.
		int pos = shadowOf(grid).findIndexOfItemContainingText(giftName);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Presses + count-1 times, so count 2 gives one press and count 1 none; the dialog is
		// taken to open at a count of one.
		for (int i = 1; i < count; i++) dialog.findViewById(R.id.send_inc).performClick();
		dialog.findViewById(R.id.send).performClick();
	}

	/**
	 * Joins the text of every TextView under v, depth first, each followed by a newline. A
	 * TextView's own children are not visited, and a view that is neither gives an empty string.
	 */
	static String allText(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(allText(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void sendingTwoGiftsTakesTheCoinsAndCountsOnTheFeed() {
		login("13800000001", "123456");
		GiftShopActivity shop = openShop("seedfeed0001", 1);
		// The seeded user holds 100 coins. Two of this gift take the balance to 80, so one costs
		// 10.
		assertEquals("100", text(shop, R.id.dou_left));

		send(shop, "棒棒糖", 2);
		// The balance label changes only after the server answers, so the toast and server checks
		// wait on it.
		waitUntil(() -> "80".equals(text(shop, R.id.dou_left)));
		assertEquals("礼物赠送成功", latestToast());
		assertEquals(80, server.userByUid(1001).get("ledou").getAsInt());
		JsonObject feed = server.feed("seedfeed0001");
		assertEquals(2, feed.get("giftcount").getAsInt());
		assertEquals("棒棒糖", feed.getAsJsonArray("giftdata").get(0).getAsJsonObject().get("giftname").getAsString());
	}

	@Test
	public void tooFewCoinsIsRefusedByTheDialogAndNothingIsSent() {
		login("13800000001", "123456");
		GiftShopActivity shop = openShop("seedfeed0001", 1);
		// At 60 each, two need 120 against the 100 held, so send ends at a refusal dialog instead
		// of a request.
		send(shop, "生日蛋糕", 2); // 120 coins, 100 held
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertTrue(allText(refused.getWindow().getDecorView()).contains("您的乐豆不足，是否去充值？"));
		// Choosing recharge must open the recharge screen, while the server balance and the feed's
		// gift count stay as they were.
		clickButton(refused, "充值");
		assertEquals(LedouAddActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertEquals(100, server.userByUid(1001).get("ledou").getAsInt());
		assertEquals(0, server.feed("seedfeed0001").get("giftcount").getAsInt());
	}

	@Test
	public void theReceiverSeesWhoSentAGift() {
		login("13800000002", "abcdef");
		send(openShop("seedfeed0001", 1), "小熊", 1);
		// Waiting on the sender's stored balance confirms the gift reached the server before the
		// session switches.
		waitUntil(() -> server.userByUid(1002).get("ledou").getAsInt() == 20);

		login("13800000001", "123456");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GiftListReceiveDetailActivity.start(host, 3);
		GiftListReceiveDetailActivity list = Robolectric.buildActivity(GiftListReceiveDetailActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// The received list must show the gift just sent as its first row, with the sender's name
		// and the count.
		waitUntil(() -> ((android.widget.ListView) list.findViewById(R.id.gift_list)).getChildCount() > 0);
		View row = ((android.widget.ListView) list.findViewById(R.id.gift_list)).getChildAt(0);
		assertEquals("王小明妈妈", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		assertEquals("送了1个小熊", ((TextView) row.findViewById(R.id.info)).getText().toString());
	}
}
