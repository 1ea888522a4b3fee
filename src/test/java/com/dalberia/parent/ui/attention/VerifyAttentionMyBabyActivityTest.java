/*
 * Checks the screen where a parent answers requests to follow a baby. One request is agreed and
 * one refused, and the test checks the server's links, the rows' labels and what each requesting
 * user gets at its next login.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class VerifyAttentionMyBabyActivityTest extends AppTestCase {

	@Test
	public void agreeingLetsOneFollowRefusingDoesNot() {
		assertNull(login("13800000001", "123456"));
		VerifyAttentionMyBabyActivity screen = Robolectric.buildActivity(VerifyAttentionMyBabyActivity.class,
				new Intent("babygroup.intent.action.VerifyAttentionMyBabyActivity")).setup().visible().get();
		ListView list = (ListView) screen.findViewById(R.id.Attention_verify_my_baby_list);
		// The list fills from the server's reply on the main looper, so the test waits for both
		// requests before reading row texts.
		waitUntil(() -> list.getCount() == 2);
		assertEquals(List.of("朵朵妈妈想关注王小明", "乐乐爸爸想关注王小明"),
				Rows.texts(list, R.id.attention_verify_my_baby_Item_TextView));

		Rows.row(list, 0).findViewById(R.id.attention_verify_my_baby_Item_Button_pass).performClick();
		// Agreeing is seen on the server: the wait lasts until linkOf finds a link for 1003 and
		// 2001.
		waitUntil(() -> AttentionListActivityTest.linkOf(1003, 2001) != null);
		Rows.row(list, 1).findViewById(R.id.attention_verify_my_baby_Item_Button_refuse).performClick();
		// Refusing sets the second request's agree field to -1 on the server. The refused label is
		// awaited separately, because the row changes only after the reply arrives.
		waitUntil(() -> server.attentionRequests().get(1).get("agree").getAsInt() == -1);
		waitUntil(() -> Rows.row(list, 1).findViewById(R.id.attention_verify_my_baby_refuse_Item_TextView)
				.getVisibility() == View.VISIBLE);

		assertEquals(3, AttentionListActivityTest.linkOf(1003, 2001).getAsJsonObject().get("qx").getAsInt());
		assertNull(AttentionListActivityTest.linkOf(5002, 2001));
		// After agreeing, the first row hides its pass button and shows the passed label instead.
		assertEquals(View.VISIBLE, Rows.row(list, 0).findViewById(R.id.attention_verify_my_baby_pass_Item_TextView).getVisibility());
		assertEquals(View.GONE, Rows.row(list, 0).findViewById(R.id.attention_verify_my_baby_Item_Button_pass).getVisibility());

		assertNull(login("13800000003", "123456"));   // the follower's next login has the baby
		assertEquals(2001, UserService.getBaobaoRelation().myFollow.get(0).uid);
		// User 13800005002, whose request was refused, has two babies at login.
		assertNull(login("13800005002", "123456"));
		assertEquals(2, UserService.getBaobaoArray().length);
	}
}
