/*
 * Covers the ways of following a baby offered from the list: an invitation code, a class code, the
 * owner's phone number, and the active baby's classmates. choose opens the list and the way
 * screen, then returns the intent of the chosen screen. typeCode builds the code screen from that
 * intent, types a code and taps verify. Outcomes are read from toasts, started activities,
 * UserService and the server's attention requests, which hold two entries before each test.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FollowBabyTest extends AppTestCase {

	/** From the list's "关注宝宝" on to the chosen way of following. */
	static Intent choose(int wayId) {
		// Each call opens a fresh list, so one test can go through several ways in turn.
		AttentionListActivity list = AttentionListActivityTest.open();
		list.findViewById(R.id.code).performClick();
		AttentionBabyActivity ways = Robolectric.buildActivity(AttentionBabyActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		ways.findViewById(wayId).performClick();
		// Returns the chosen screen's intent without starting that screen, leaving the caller to
		// build it.
		return shadowOf(ways).getNextStartedActivityForResult().intent;
	}

	static InputInvateCodeActivity typeCode(String code) {
		InputInvateCodeActivity input = Robolectric.buildActivity(InputInvateCodeActivity.class,
				choose(R.id.invate_code_attention_baby)).setup().get();
		((EditText) input.findViewById(R.id.input_invate_code_etrequestcode)).setText(code);
		// Returns straight after the tap; callers wait on finishing or on a toast.
		input.findViewById(R.id.input_invate_code_btVerify).performClick();
		return input;
	}

	@Test
	public void aBabysInvitationCodeFollowsItAndAsksForTheRelation() {
		assertNull(login("13800000001", "123456"));
		InputInvateCodeActivity input = typeCode("580001");
		waitUntil(input::isFinishing);
		assertEquals(PerfectAttentionBabyInfoActivity.class.getName(),
				shadowOf(input).getNextStartedActivity().getComponent().getClassName());
		// Code 580001 belongs to baby 5101. The account now follows it with qx 3, the baby becomes
		// active, and the relation screen is started.
		assertEquals(5101, UserService.getActiveBaobao().uid);
		assertEquals(3, AttentionListActivityTest.linkOf(1001, 5101).getAsJsonObject().get("qx").getAsInt());
	}

	@Test
	public void theCodeDecidesFollowJoinOrRefusal() {
		assertNull(login("13800005002", "123456"));
		InputInvateCodeActivity own = typeCode("580001");   // a baby one already has
		waitUntil(() -> "该宝宝已经被关注".equals(latestToast()));

		InputInvateCodeActivity wrong = typeCode("123123");
		waitUntil(() -> "邀请码无效".equals(latestToast()));
		// Neither a refused nor an unknown code closes its screen.
		assertTrue(!wrong.isFinishing() && !own.isFinishing());

		InputInvateCodeActivity classCode = typeCode("660021");  // a class's code: pick the baby to join it
		// A one-element array lets the lambda keep the intent, since locals a lambda captures must
		// be effectively final.
		Intent[] pick = new Intent[1];
		waitUntil(() -> {
			// Each poll takes the next started activity and skips other screens until the baby
			// chooser appears.
			Intent started = shadowOf(classCode).getNextStartedActivity();
			if (started != null && SelectBabyActivity.class.getName().equals(started.getComponent().getClassName())) {
				pick[0] = started;
			}
			return pick[0] != null;
		});
		assertEquals(21, pick[0].getIntExtra("classid", 0));
		SelectBabyActivity select = Robolectric.buildActivity(SelectBabyActivity.class, pick[0]).setup().get();
		assertEquals("选择需要加入大一班的宝宝", text(select, R.id.select_class_TextView));
		ListView babies = (ListView) select.findViewById(R.id.select_create_baby_ListView);
		// The chooser lists the account's own babies; tapping the first one, uid 5101, sends a
		// join request.
		assertEquals(List.of("陈乐乐", "陈欢欢"), Rows.texts(babies, R.id.attention_select_TextView_name));
		Rows.row(babies, 0).findViewById(R.id.attention_select_LinearLayout).performClick();
		// With two requests present before the test, a size of 3 means the new one has arrived at
		// index 2.
		waitUntil(() -> server.attentionRequests().size() == 3);
		JsonObject join = server.attentionRequests().get(2);
		assertEquals(5101, join.get("baobaouid").getAsLong());
		assertEquals(21, join.get("classid").getAsLong());
	}

	@Test
	public void byPhoneTheOwnersBabiesAreListedAndFollowingAsksTheOwner() {
		assertNull(login("13800000001", "123456"));
		InputPhoneNumActivity input = Robolectric.buildActivity(InputPhoneNumActivity.class,
				choose(R.id.invate_phone_attention_baby)).setup().get();
		((EditText) input.findViewById(R.id.input_phone_num_etrequestcode)).setText("13800005002");
		input.findViewById(R.id.input_phone_num_btVerify).performClick();
		SelectBabyPhoneActivity found = JoinClassTest.next(input, SelectBabyPhoneActivity.class);
		ListView list = (ListView) found.findViewById(R.id.Attention_phone_baby_list);
		waitUntil(() -> list.getCount() == 2);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(List.of("陈乐乐", "陈欢欢"), Rows.texts(list, R.id.attention_phone_baby_Item_TextView));

		// The second row is baby 5102, and its request stays pending for the owner with agree 0.
		Rows.row(list, 1).findViewById(R.id.attention_phone_baby_Item_Button_pass).performClick();
		waitUntil(() -> server.attentionRequests().size() == 3);
		JsonObject request = server.attentionRequests().get(2);
		assertEquals(1001, request.get("uid").getAsLong());
		assertEquals(5102, request.get("baobaouid").getAsLong());
		assertEquals(0, request.get("agree").getAsInt());
	}

	@Test
	public void amongClassmatesOnesOwnAreMarkedAndAnotherCanBeAskedFor() {
		assertNull(login("13800000001", "123456"));
		// Classmates are looked up for the active baby, so 2001 is selected first.
		UserService.selectBaobao(2001);
		Intent intent = choose(R.id.invate_class_attention_baby);
		AttentionClassBabyActivity classmates = Robolectric.buildActivity(AttentionClassBabyActivity.class, intent)
				.setup().visible().get();
		ListView list = (ListView) classmates.findViewById(R.id.Attention_class_baby_list);
		waitUntil(() -> list.getCount() == 2);
		assertEquals(List.of("王小明", "陈乐乐"), Rows.texts(list, R.id.attention_class_baby_Item_TextView));
		// The first row is the account's own baby and shows the marker view instead of a request
		// button.
		assertEquals(View.VISIBLE, Rows.row(list, 0).findViewById(R.id.attention_class_baby_pass_Item_TextView).getVisibility());

		Rows.row(list, 1).findViewById(R.id.attention_class_baby_Item_Button_pass).performClick();
		waitUntil(() -> "关注宝宝成功，等待对方审核".equals(latestToast())); // the reply has arrived
		assertEquals(3, server.attentionRequests().size());
		assertEquals(5101, server.attentionRequests().get(2).get("baobaouid").getAsLong());
	}
}
