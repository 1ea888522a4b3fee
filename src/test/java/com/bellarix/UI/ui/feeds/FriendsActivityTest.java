/*
 * Follows the family-member screens for baby 2001 as its owner: FriendsActivity lists the members,
 * a row opens ShowFriendListActivity, and its edit button opens ModifyFriendsActivity. The
 * editor's choosers run as separate activities whose results the test hands back itself. Saves and
 * deletes are checked against the gx array the test server keeps for the baby, as well as in the
 * card and list that are still open. The static cache is cleared before each test so no earlier
 * test's data reaches these screens.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.ui.mine.ShowFriendListActivity;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner of baby 2001 opens its family list, taps the mother's row and edits or removes her from her card. */
public class FriendsActivityTest extends AppTestCase {
	/**
	 * Kept in fields so the tests can check that the list shows the change after the card and
	 * editor act.
	 */
	private FriendsActivity list;
	private ListView rows;

	/** The family list is cached in a static; a new test starts as a fresh install. */
	@Before
	public void freshCache() {
		MineDataCache.getInstance().clearCache();
	}

	/** The family list as the feeds header opens it, then the card of the row showing this text. */
	private ShowFriendListActivity openCard(String row) {
		assertNull(login("13800000001", "123456"));
		UserService.selectBaobao(2001);
		list = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("babyuid", 2001L)).setup().get();
		rows = (ListView) list.findViewById(R.id.list);
		// The list loads asynchronously, so the wait runs until a row with the text appears, and
		// isShown checks it is visible before the click.
		waitUntil(() -> shadowOf(rows).findIndexOfItemContainingText(row) >= 0);
		assertTrue(rows.isShown());
		shadowOf(rows).clickFirstItemContainingText(row);
		// The intent the tap started is built into the card screen.
		return Robolectric.buildActivity(ShowFriendListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static ModifyFriendsActivity openEditor(ShowFriendListActivity card) {
		card.findViewById(R.id.layout_right).performClick();
		return Robolectric.buildActivity(ModifyFriendsActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
	}

	/** Taps a row that asks another screen for a choice, taps the choice there and hands its answer back. */
	private static void choose(Activity screen, int rowId, Class<? extends Activity> chooser, int choiceId) {
		screen.findViewById(rowId).performClick();
		// Robolectric does not pass results between activities, so the chooser is built from the
		// recorded intent, its choice is clicked, and its result code and intent are fed back with
		// receiveResult, as onActivityResult would get them.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(chooser.getName(), asked.intent.getComponent().getClassName());
		Activity other = Robolectric.buildActivity(chooser, asked.intent).setup().get();
		other.findViewById(choiceId).performClick();
		shadowOf(screen).receiveResult(asked.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
	}

	/**
	 * Finds a member's link record in the server's gx array for baby 2001; null means there is
	 * none.
	 */
	private static JsonObject link(long uid) {
		for (JsonElement e : server.baby(2001).getAsJsonArray("gx")) {
			if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void editedMemberIsSavedAndShownOnTheCardAndInTheList() {
		ShowFriendListActivity card = openCard("妈妈");
		assertEquals("小明妈妈", text(card, R.id.tv_name));
		ModifyFriendsActivity edit = openEditor(card);
		// The editor opens showing the member's current authority.
		assertEquals("管理员", text(edit, R.id.tv_authority));
		((EditText) edit.findViewById(R.id.et_nickname)).setText("丽丽");
		// The sixth relation button and the audience row are expected to store relation id 6 and
		// authority 3.
		choose(edit, R.id.layout_relation, SelectRelationActivity.class, R.id.bt6);
		choose(edit, R.id.layout_authority_set, AuthoritySetActivity.class, R.id.layout_audience);
		assertEquals("普通亲友", text(edit, R.id.tv_authority));
		edit.findViewById(R.id.bt_save).performClick();
		// Saving is asynchronous, and the editor closes once the server has the change.
		waitUntil(edit::isFinishing);

		// Uid 1002 is the edited member; the server holds the new nickname, the relation id with
		// its name, and authority 3.
		JsonObject mother = link(1002);
		assertEquals("丽丽", mother.get("nickname").getAsString());
		assertEquals(6, mother.get("gxid").getAsInt());
		assertEquals("外婆", mother.get("gxname").getAsString());
		assertEquals(3, mother.get("qx").getAsInt());
		// The card still open beneath and the list both show the new values, and no row keeps the
		// old authority label.
		assertEquals("丽丽", text(card, R.id.tv_name));
		assertEquals("外婆", text(card, R.id.tv_relationName));
		waitUntil(() -> shadowOf(rows).findIndexOfItemContainingText("外婆") >= 0);
		assertEquals(-1, shadowOf(rows).findIndexOfItemContainingText("管理员"));
	}

	@Test
	public void deletedMemberLeavesTheListAndTheCardCloses() {
		ShowFriendListActivity card = openCard("妈妈");
		ModifyFriendsActivity edit = openEditor(card);
		// The editor's delete action asks for confirmation, and the button is found by its label.
		edit.findViewById(R.id.actionbar_right_image).performClick();
		clickButton(ShadowDialog.getLatestDialog(), "确定");
		// Deleting closes both the editor and the card, removes the link on the server, and
		// reloads the list to its one remaining member.
		waitUntil(card::isFinishing);

		assertTrue(edit.isFinishing());
		assertNull(link(1002));
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals(-1, shadowOf(rows).findIndexOfItemContainingText("妈妈"));
	}
}
