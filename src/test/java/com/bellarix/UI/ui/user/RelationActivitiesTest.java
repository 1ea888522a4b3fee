/*
 * Tests picking a baby relation and saving it. SelectRelationActivity returns the choice as an
 * iRelation number with its text in sRelation. Its custom button goes through AddRelationActivity,
 * whose typed text comes back with the number 100. FillRelationActivity stores a nickname,
 * relation and avatar for a baby on the test server and in the local baby data.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.widget.EditText;

import com.bellarix.UI.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RelationActivitiesTest extends AppTestCase {

	@Test
	public void choosingARelationReturnsIt() {
		// The starting values are zero and an empty text; the tapped button's values replace them.
		SelectRelationActivity select = Robolectric.buildActivity(SelectRelationActivity.class,
				new Intent().putExtra("iRelation", 0).putExtra("sRelation", "")).setup().get();
		select.findViewById(R.id.bt2).performClick();
		assertTrue(select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		// bt2 returns the number 2 and the text of fill_relation_bt2.
		assertEquals(2, result.getIntExtra("iRelation", -1));
		assertEquals(select.getString(R.string.fill_relation_bt2), result.getStringExtra("sRelation"));
	}

	@Test
	public void typedRelationComesBackThroughTheChooser() {
		SelectRelationActivity select = Robolectric.buildActivity(SelectRelationActivity.class).setup().get();
		// bt26 opens the custom entry screen instead of returning at once.
		select.findViewById(R.id.bt26).performClick();
		ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(AddRelationActivity.class.getName(), started.intent.getComponent().getClassName());

		AddRelationActivity add = Robolectric.buildActivity(AddRelationActivity.class, started.intent).setup().get();
		((EditText) add.findViewById(R.id.etNewRelation)).setText("干爹");
		add.findViewById(R.id.btConfirm).performClick();
		// The entry screen's result is forwarded to the chooser, which then finishes with the
		// typed relation.
		shadowOf(select).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		Intent result = shadowOf(select).getResultIntent();
		// A typed relation comes back with the number 100 rather than a button's number.
		assertEquals(100, result.getIntExtra("iRelation", -1));
		assertEquals("干爹", result.getStringExtra("sRelation"));
	}

	@Test
	public void fillingTheRelationSetsNicknameRelationAndAvatar() throws Exception {
		assertNull(login("13800000002", "abcdef"));
		Intent intent = new Intent().putExtra("BaobaoUID", 2001L).putExtra("iRelation", 3)
				.putExtra("sRelation", "外婆");
		FillRelationActivity fill = Robolectric.buildActivity(FillRelationActivity.class, intent).setup().get();
		((EditText) fill.findViewById(R.id.etNickname)).setText("小明外婆");

		pickPicture(fill, R.id.ivGetAvatar);

		fill.findViewById(R.id.btFinish).performClick();
		// The wait also requires the stored avartar to hold a /media/ url, because finishing alone
		// does not show that the upload is done.
		waitUntil(() -> fill.isFinishing() && server.user("13800000002").get("avartar").getAsString().contains("/media/"));

		JsonObject user = server.user("13800000002");
		assertEquals("小明外婆", user.get("nickname").getAsString());
		JsonObject link = null;
		// Scans gx for baby 2001's entry; if none matches, link stays null and the next assertion
		// throws.
		for (JsonElement e : user.getAsJsonArray("gx")) {
			if (e.getAsJsonObject().get("baobaouid").getAsLong() == 2001) {
				link = e.getAsJsonObject();
			}
		}
		assertEquals("外婆", link.get("gxname").getAsString());
		// The local baby data is updated as well as the server's.
		assertEquals("外婆", UserService.getBaobaoById(2001).gxname);
	}
}
