/*
 * Checks the two baby detail editors. The owner's revise screen changes name, birthday, gender and
 * avatar, while the follower's screen changes only the relation to the baby. Sub-screens are built
 * from the intents the editor starts for a result, and their results are fed back with
 * receiveResult, since Robolectric does not run that round trip between activities. After saving,
 * each test compares both the fake server's record and UserService's cached copy of the baby.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BabyDetailsTest extends AppTestCase {

	@Test
	public void theOwnerChangesNameBirthdayGenderAndAvatar() throws Exception {
		assertNull(login("13800000001", "123456"));
		// Baby 2001, owned by this account, is made active because the revise screen edits the
		// active baby.
		UserService.selectBaobao(2001);
		ReviseBabyInfoActivity revise = Robolectric.buildActivity(ReviseBabyInfoActivity.class,
				new Intent("babygroup.intent.action.ReviseBabyInfoActivity")).setup().visible().get();

		revise.findViewById(R.id.revise_et_realname_LinearLayout).performClick();
		// Taking the pending start-for-result lets the name screen be built from its intent;
		// receiveResult then delivers the name screen's result as the answer to that request.
		ShadowActivity.IntentForResult toName = shadowOf(revise).getNextStartedActivityForResult();
		InputBabyRealNameActivity name = Robolectric.buildActivity(InputBabyRealNameActivity.class, toName.intent).setup().get();
		assertEquals("王小明", ((EditText) name.findViewById(R.id.input_baby_realname_et)).getText().toString());
		((EditText) name.findViewById(R.id.input_baby_realname_et)).setText("王明明");
		name.findViewById(R.id.input_baby_realname_bt).performClick();
		shadowOf(revise).receiveResult(toName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

		revise.findViewById(R.id.revise_tv_birthday).performClick();
		PopupWindow popup = shadowOf(revise.getApplication()).getLatestPopupWindow();
		// The popup content is read by position: child 0 is the date picker and child 1 its
		// confirm button.
		LinearLayout content = (LinearLayout) popup.getContentView();
		((DatePicker) content.getChildAt(0)).updateDate(2021, 6, 15);
		((Button) content.getChildAt(1)).performClick();
		// DatePicker months are zero-based, so month 6 set above shows as 07 and is stored as
		// birthmonth 7 with day 15.
		assertEquals("2021-07-15", text(revise, R.id.revise_tv_birthday));

		revise.findViewById(R.id.revise_layout_sex_girl).performClick();
		// pickPicture supplies an image for the avatar view; afterwards the stored avatar path is
		// expected to contain /media/.
		pickPicture(revise, R.id.revise_iv_photo);
		revise.findViewById(R.id.revise_bt_ok).performClick();
		// Saving finishes the screen only after the server reply, so the test waits before reading
		// server and local data.
		waitUntil(revise::isFinishing);

		JsonObject baby = server.baby(2001);
		assertEquals("王明明", baby.get("realname").getAsString());
		// The girl button is stored as gender 2.
		assertEquals(2, baby.get("gender").getAsInt());
		assertEquals(7, baby.get("birthmonth").getAsInt());
		assertTrue(baby.get("avartar").getAsString().contains("/media/"));
		BaobaoData mine = UserService.getBaobaoById(2001);
		assertEquals("王明明", mine.realname);
		// The local copy is updated too, with birthday holding the day of the month.
		assertEquals(15, mine.birthday);
	}

	@Test
	public void aFollowerSetsOnlyTheRelation() {
		assertNull(login("13800000001", "123456"));
		// Baby 2002 is one this account follows but does not own.
		UserService.selectBaobao(2002);
		PerfectAttentionBabyInfoActivity perfect = Robolectric.buildActivity(PerfectAttentionBabyInfoActivity.class,
				new Intent("babygroup.intent.action.PerfectAttentionBabyInfoActivity")).setup().get();
		assertEquals("刘朵朵", text(perfect, R.id.perfect_attention_et_realname));
		perfect.findViewById(R.id.perfect_attention_tv_relation_LinearLayout).performClick();
		ShadowActivity.IntentForResult toRelation = shadowOf(perfect).getNextStartedActivityForResult();
		SelectRelationActivity relation = Robolectric.buildActivity(SelectRelationActivity.class, toRelation.intent).setup().get();
		// The fourth relation button gives gxid 4 together with its relation name.
		relation.findViewById(R.id.bt4).performClick();
		shadowOf(perfect).receiveResult(toRelation.intent, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());
		perfect.findViewById(R.id.perfect_attention_bt_ok).performClick();
		waitUntil(perfect::isFinishing);

		JsonObject link = AttentionListActivityTest.linkOf(1001, 2002).getAsJsonObject();
		assertEquals(4, link.get("gxid").getAsInt());
		assertEquals("奶奶", link.get("gxname").getAsString());
		// The baby's name on the server stays as it was; only the link's gxid and gxname change,
		// both on the server and in the local copy.
		assertEquals("刘朵朵", server.baby(2002).get("realname").getAsString());
		assertEquals("奶奶", UserService.getBaobaoById(2002).gxname);
	}
}
