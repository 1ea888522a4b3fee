package com.bellarix.UI.ui.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.seldevan.base.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exchanging points for a gift, as a teacher opens it from a message (op 8). */
public class GiftChangeActivityTest extends AppTestCase {

	/**
	 * Teacher 1101 starts with 30 points, and the picture book costs 15, so 30 - 15 = 15 are left.
	 */
	@Test
	public void exchangingAGiftTakesThePointsAndTheHistoryShowsIt() {
		login("13900000001", "123456");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CustomMessageData message = new CustomMessageData();
		message.op = CustomMessageData.MSG_OPEN_INTEGRAL;
		// Op 8 opens the exchange screen from whatever activity is passed in.
		message.opAction(host);
		GiftChangeActivity shop = Robolectric.buildActivity(GiftChangeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) shop.findViewById(R.id.gift_change_list);
		waitUntil(() -> grid.getChildCount() > 0);
		assertEquals("30", text(shop, R.id.jifen_left));

		// Each row has its own buy button, and only that button starts the exchange; clicking the
		// row does not.
		grid.getChildAt(shadowOf(grid).findIndexOfItemContainingText("儿童绘本")).findViewById(R.id.gift_change_buy).performClick();
		clickButton(ShadowDialog.getLatestDialog(), shop.getString(android.R.string.yes));
		ShadowActivity.IntentForResult toAddress = shadowOf(shop).getNextStartedActivityForResult();
		GiftChangeAddressActivity address = Robolectric.buildActivity(GiftChangeAddressActivity.class, toAddress.intent).setup().get();
		assertEquals("儿童绘本", text(address, R.id.gift_change_name));
		((EditText) address.findViewById(R.id.et_goods_receive)).setText("张红");
		((EditText) address.findViewById(R.id.et_phone_number)).setText("13900000001");
		((EditText) address.findViewById(R.id.et_place_region)).setText("北京市海淀区");
		((EditText) address.findViewById(R.id.et_detail_address)).setText("阳光幼儿园");
		address.findViewById(R.id.bt_ok).performClick();
		waitUntil(address::isFinishing);
		// The points are taken when the address is sent, before the shop gets any result.
		assertEquals(15, server.userByUid(1101).get("jifen").getAsInt());

		// Robolectric does not pass results between activities, so the address screen's result
		// goes back to the shop by hand. The shop then shows its done dialog and reloads the
		// points.
		shadowOf(shop).receiveResult(toAddress.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		waitUntil(() -> "15".equals(text(shop, R.id.jifen_left)));

		shop.findViewById(R.id.jifen_detail).performClick();
		GiftChangDetailActivity history = Robolectric.buildActivity(GiftChangDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.jifen_detail_listView);
		waitUntil(() -> list.getChildCount() > 0);
		// The newest exchange is the first row of the history.
		assertEquals("兑换儿童绘本 ×1，扣除15积分",
				((TextView) list.getChildAt(0).findViewById(R.id.jifen_detail_TextView_number)).getText().toString());
	}

	@Test
	public void tooFewPointsIsRefusedAndNothingIsTaken() {
		login("13900000001", "123456");
		// The address screen opens directly with the extras the shop would send. The toy car costs
		// more than the 30 points held.
		Intent intent = new Intent().putExtra("giftid", 2).putExtra("giftname", "玩具小汽车").putExtra("giftnum", 1);
		GiftChangeAddressActivity address = Robolectric.buildActivity(GiftChangeAddressActivity.class, intent).setup().get();
		((EditText) address.findViewById(R.id.et_goods_receive)).setText("张红");
		((EditText) address.findViewById(R.id.et_phone_number)).setText("13900000001");
		((EditText) address.findViewById(R.id.et_place_region)).setText("北京市海淀区");
		((EditText) address.findViewById(R.id.et_detail_address)).setText("阳光幼儿园");
		address.findViewById(R.id.bt_ok).performClick();
		waitUntil(() -> "积分不足".equals(latestToast()));
		// On refusal the screen stays open, so the address is kept.
		assertTrue(!address.isFinishing());
		assertEquals(30, server.userByUid(1101).get("jifen").getAsInt());
	}
}
