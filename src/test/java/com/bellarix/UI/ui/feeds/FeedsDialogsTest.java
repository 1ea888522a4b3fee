/*
 * Shows the post-type chooser and the baby list dialog over a bare FragmentActivity and checks
 * what each tap starts or changes. The tests cover the editor or picker intent with its
 * PostToParam, the active baby and the switch event, a saved nickname, and the relation prompt for
 * a baby reached by invitation code. show builds the screen once and reuses it within a test, so
 * getNextStartedActivity reads the intents that each tap queued on that one activity.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.server.UserApi;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.user.ReqGetrequestcode;
import com.bellarix.UI.server.bean.user.ReqVerifyrequestcode;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.gift.HelpActivity;
import com.bellarix.UI.ui.mine.ModifyBabyInfoActivity;
import com.bellarix.UI.ui.mine.ShowBabyInfoActivity;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;
import com.seldevan.base.util.DialogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The post-type chooser and the baby switcher, shown over a screen as the app shows them. */
public class FeedsDialogsTest extends AppTestCase {
	/**
	 * Built by the first show call; later dialogs in the same test are shown over this same
	 * activity.
	 */
	private FragmentActivity screen;
	/**
	 * Set by onEvent only while the test is registered on the default EventBus; it stays null if
	 * no switch event arrives.
	 */
	private ActiveBabyChangedEvent switched;

	/**
	 * The default EventBus finds this handler by its name and parameter type, so it must stay
	 * public with this signature.
	 */
	public void onEvent(ActiveBabyChangedEvent e) {
		switched = e;
	}

	private Dialog show(DialogFragment dialog) {
		if (screen == null) {
			screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		}
		DialogHelper.showDialog(screen, dialog, "dialog");
		// Showing goes through a fragment transaction, so the Dialog object exists only after that
		// runs; the wait polls until it exists and is showing.
		waitUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		return dialog.getDialog();
	}

	/** Taps this button in the row of the baby with this name. */
	private static void tapInRow(Dialog dialog, String name, int buttonId) {
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// The search gives an adapter position, but getChildAt counts only the rows on screen, so
		// the first visible position is subtracted. For example, position 3 with the list scrolled
		// to position 2 is child 1.
		int row = shadowOf(list).findIndexOfItemContainingText(name);
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(buttonId).performClick();
	}

	@Test
	public void parentsPostTypeOpensTheEditorOrThePicker() {
		assertNull(login("13800000001", "123456"));
		// Fixes the active baby so the editor's target can be checked against 2001.
		UserService.selectBaobao(2001);
		show(PostTypeDialog.newInstance()).findViewById(R.id.main_feeds_text).performClick();
		Intent post = shadowOf(screen).getNextStartedActivity();
		assertEquals(FeedsPostActivity.class.getName(), post.getComponent().getClassName());
		PostToParam to = (PostToParam) post.getSerializableExtra(FeedsPostActivity.KEY_POST_TO);
		assertEquals(PostToParam.POST_TEXT, to.mediaType);
		assertEquals(2001, to.baobaouid);

		// A new dialog is needed for each tap, because every tap dismisses the dialog it came
		// from.
		show(PostTypeDialog.newInstance()).findViewById(R.id.main_feeds_gallery).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(AllPicBrowserActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(PostToParam.POST_GALLERY,
				((PostToParam) pick.getSerializableExtra(AllPicBrowserActivity.EXTRA_POST_TO)).mediaType);

		show(PostTypeDialog.newInstance()).findViewById(R.id.main_feeds_help).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosingABabyMakesItActiveAndItsDetailsShowIt() {
		assertNull(login("13800000001", "123456"));
		UserService.selectBaobao(2001);
		// Registered only around the select tap, so switched holds the event from this one switch.
		EventBus.getDefault().register(this);
		Dialog babies = show(BBListDialog.newInstance());
		tapInRow(babies, "刘朵朵", R.id.select);
		EventBus.getDefault().unregister(this);
		assertFalse(babies.isShowing());
		assertEquals(2002, UserService.getActiveBaobao().uid);
		assertEquals(2002, switched.uid);

		// A second list dialog is used for the detail button, after the first one closed on
		// select.
		tapInRow(show(BBListDialog.newInstance()), "刘朵朵", R.id.detail);
		ShowBabyInfoActivity info = Robolectric.buildActivity(ShowBabyInfoActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("刘朵朵", text(info, R.id.tv_baby_name));
	}

	@Test
	public void aBabysEditedNameIsSavedWithTheRestOfItsInfo() {
		assertNull(login("13800000001", "123456"));
		ModifyBabyInfoActivity edit = Robolectric.buildActivity(ModifyBabyInfoActivity.class, new Intent().putExtra("index", 0)).setup().get();
		((EditText) edit.findViewById(R.id.et_nickname)).setText("王小小");
		edit.findViewById(R.id.bt_ok).performClick();
		// The save goes to the test server, so the test waits for the edit screen to finish before
		// reading both the server record and the local copy.
		waitUntil(edit::isFinishing);
		assertEquals("王小小", server.baby(2001).get("realname").getAsString());
		assertEquals("王小小", UserService.getBaobaoById(2001).realname);
	}

	@Test
	public void babyWithoutARelationAsksForIt() throws Exception {
		assertNull(login("13800000001", "123456"));
		final boolean[] done = new boolean[1];
		// The first account asks for an invitation code for baby 2001; the flag flips when the
		// callback runs, whether it brings a reply or an error.
		UserApi.getInvitationCode(new ReqGetrequestcode(2001L), (rsp, error) -> done[0] = true);
		waitUntil(() -> done[0]);
		restartApp();
		assertNull(login("13800000003", "123456"));
		// After the restart, a second account redeems that code; the flag flips back in that
		// callback.
		UserApi.verifyRequestCode(new ReqVerifyrequestcode(server.invitationCode(2001)), (rsp, error) -> done[0] = false);
		waitUntil(() -> !done[0]);
		// Logs in again after the redeem, before the list dialog is shown for this account.
		assertNull(login("13800000003", "123456"));

		tapInRow(show(BBListDialog.newInstance()), "王小明", R.id.select);
		// Selecting this baby is refused with the relation toast and opens the relation form for
		// baby 2001 instead of switching.
		assertEquals("请先完善您与宝宝的关系", latestToast());
		Intent fill = shadowOf(screen).getNextStartedActivity();
		assertEquals(FillRelationActivity.class.getName(), fill.getComponent().getClassName());
		assertEquals(2001, fill.getIntExtra("BaobaoUID", 0));
		// The relation form must stay open when it is built from the intent carrying the BaobaoUID
		// extra.
		assertFalse(Robolectric.buildActivity(FillRelationActivity.class, fill).setup().get().isFinishing());
	}
}
