/*
 * Tests the area, school and class pickers and the create-baby flow that chains them. pick builds
 * the picker a screen has just requested and taps a row by its text, leaving the result for the
 * caller to deliver. chooseArea walks province, city and district with pick and returns the
 * province screen's result. A created baby is then checked on the server, in UserService, and in
 * the join request that its class choice sends.
 */
package com.dalberia.parent.ui.attention;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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

public class CreateBabyTest extends AppTestCase {

	/** Starts the picker the screen asked for, taps the row showing {@code name}, and hands its result back. */
	static <T extends Activity> T pick(Activity from, Class<T> type, int listId, String name) {
		// This consumes the pending request, so a caller that must later deliver the picker's
		// result with receiveResult has to peek the intent before calling pick.
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), asked.intent.getComponent().getClassName());
		T picker = Robolectric.buildActivity(type, asked.intent).setup().visible().get();
		ListView list = (ListView) picker.findViewById(listId);
		waitUntil(() -> list.getCount() > 0);
		// Finds the row whose type text equals name; when it is absent the index is -1 and
		// assertTrue fails with the name as its message.
		int at = Rows.texts(list, R.id.select_area_TextView_type).indexOf(name);
		assertTrue(name, at >= 0);
		list.performItemClick(Rows.row(list, at), at, at);
		return picker;
	}


	/** Chooses 上海市 / 上海市 / 浦东新区 through the three area pickers. */
	static Intent chooseArea(Activity from) {
		SelectAreaActivity province = pick(from, SelectAreaActivity.class, R.id.select_area_listView, "上海市");
		SelectAreaCityActivity city = pick(province, SelectAreaCityActivity.class, R.id.select_area_listView, "上海市");
		// Peeked before pick consumes it, so that the district's result can be delivered to the
		// city screen.
		ShadowActivity.IntentForResult toDistrict = shadowOf(city).peekNextStartedActivityForResult();
		SelectAreaDistrictActivity district = pick(city, SelectAreaDistrictActivity.class, R.id.select_area_listView, "浦东新区");
		// Results climb the chain by hand, first district to city, then city to province, and the
		// province result is read only after both have arrived.
		shadowOf(city).receiveResult(toDistrict.intent, shadowOf(district).getResultCode(), shadowOf(district).getResultIntent());
		// The province's own start request was consumed by pick, so an intent naming the city
		// screen is built here for the result.
		shadowOf(province).receiveResult(new Intent(province, SelectAreaCityActivity.class),
				shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		return shadowOf(province).getResultIntent();
	}

	@Test
	public void theAreaChainHandsBackNamesAndNumericIds() {
		assertNull(login("13800000001", "123456"));
		AttentionClassAppointActivity appoint = Robolectric.buildActivity(AttentionClassAppointActivity.class).setup().get();
		appoint.findViewById(R.id.attention_class_appoint_tv_area_LinearLayout).performClick();
		Intent area = chooseArea(appoint);
		assertEquals("上海市", area.getStringExtra("selectedProviceName"));
		// The ids come back as ints: province 2, city 21 and district 211 in the fake server's
		// data.
		assertEquals(2, area.getIntExtra("selectedProviceId", 0));
		assertEquals(21, area.getIntExtra("selectedCityId", 0));
		assertEquals("浦东新区", area.getStringExtra("selectedAreaName"));
		assertEquals(211, area.getIntExtra("selectedAreaId", 0));
	}

	@Test
	public void aCreatedBabyIsOwnedActiveAndAsksToJoinTheChosenClass() {
		assertNull(login("13800000003", "123456"));
		AttentionListActivity list = AttentionListActivityTest.open();
		// This account already owns one baby before creating another.
		list.findViewById(R.id.create).performClick();
		ShadowActivity.IntentForResult toCreate = shadowOf(list).getNextStartedActivityForResult();
		CreatBabyInfoActivity create = Robolectric.buildActivity(CreatBabyInfoActivity.class, toCreate.intent).setup().get();

		create.findViewById(R.id.perfect_et_realname_LinearLayout).performClick();
		// The intent is only peeked to build the name screen; it is consumed when the result is
		// delivered below.
		InputBabyRealNameActivity name = Robolectric.buildActivity(InputBabyRealNameActivity.class,
				shadowOf(create).peekNextStartedActivityForResult().intent).setup().get();
		((EditText) name.findViewById(R.id.input_baby_realname_et)).setText("刘果果");
		name.findViewById(R.id.input_baby_realname_bt).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
				shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

		create.findViewById(R.id.perfect_layout_sex_girl).performClick();
		create.findViewById(R.id.perfect_tv_relation_LinearLayout).performClick();
		SelectRelationActivity relation = Robolectric.buildActivity(SelectRelationActivity.class,
				shadowOf(create).peekNextStartedActivityForResult().intent).setup().get();
		// The second relation button gives the relation name later found in the stored baby's
		// first gx entry.
		relation.findViewById(R.id.bt2).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
				shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());

		create.findViewById(R.id.perfect_tv_area_LinearLayout).performClick();
		Intent toArea = shadowOf(create).peekNextStartedActivityForResult().intent;
		Intent area = chooseArea(create);
		shadowOf(create).receiveResult(toArea, Activity.RESULT_OK, area);
		// The area text joins province, city and district names with no separator.
		assertEquals("上海市上海市浦东新区", text(create, R.id.perfect_tv_area));

		create.findViewById(R.id.perfect_tv_school_LinearLayout).performClick();
		Intent toSchool = shadowOf(create).peekNextStartedActivityForResult().intent;
		SelectSchoolActivity school = pick(create, SelectSchoolActivity.class, R.id.select_area_listView, "星星幼儿园");
		shadowOf(create).receiveResult(toSchool, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
		create.findViewById(R.id.perfect_tv_class_LinearLayout).performClick();
		Intent toClass = shadowOf(create).peekNextStartedActivityForResult().intent;
		SelectClassActivity klass = pick(create, SelectClassActivity.class, R.id.select_area_listView, "大二班");
		shadowOf(create).receiveResult(toClass, shadowOf(klass).getResultCode(), shadowOf(klass).getResultIntent());

		create.findViewById(R.id.perfect_bt_ok).performClick();
		waitUntil(create::isFinishing);
		BaobaoData baby = UserService.getActiveBaobao();
		assertEquals("刘果果", baby.realname);
		// qx 1 marks the creating account as owner, which is what puts a baby in the created
		// group.
		assertEquals(1, baby.qx);
		JsonObject stored = server.baby(baby.uid);
		assertEquals(2, stored.get("gender").getAsInt());
		assertEquals("妈妈", stored.getAsJsonArray("gx").get(0).getAsJsonObject().get("gxname").getAsString());
		// The server already holds two requests, so index 2 is the join request sent on creation,
		// naming class 22 chosen above.
		JsonObject join = server.attentionRequests().get(2);
		assertEquals(baby.uid, join.get("baobaouid").getAsLong());
		assertEquals(22, join.get("classid").getAsLong());

		// The list receives the create screen's result code with no data and finishes; the account
		// now owns two babies, the earlier one plus the new one.
		shadowOf(list).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), null);
		assertTrue(list.isFinishing());
		assertEquals(2, UserService.getBaobaoRelation().myCreate.size());
	}
}
