package com.dalberia.parent.ui.user;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.user.RequestActivity;
import com.dalberia.parent.ui.MainActivity;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.NewhandTasks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.growth.NewhandInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** New-hand tasks: after the login the hub shows the parent's tasks; a finished one is reported as seen (103). */
public class GrowthNewHandDialogTest extends AppTestCase {
	/**
	 * Kept so the hub can be torn down after the test.
	 */
	private ActivityController<MainActivity> screen;

	@After
	public void close() {
		// JUnit runs this before AppTestCase's @After, so the hub is gone before statics and
		// windows are reset.
		screen.pause().stop().destroy();
	}


	@Test
	public void theTasksShowAfterLoginAndAFinishedOneIsReported() {
		assertNull(login("13800000002", "abcdef"));
		// The tasks must be loaded before the hub opens, or it has nothing to show.
		waitUntil(() -> NewhandTasks.getNewhandInfo().taskarr != null);
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		waitUntil(() -> GrowthNewHandDialog.isShowing(main));
		Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GrowthNewHandDialog")).getDialog();
		ViewGroup rows = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The content frame holds one layout whose children are the rows.
		rows = (ViewGroup) rows.getChildAt(0);
		assertEquals(5, rows.getChildCount()); // title, three tasks, close
		assertTrue(((android.widget.TextView) rows.getChildAt(1)).getText().toString().startsWith("上传照片"));

		// the server now holds the finished task as seen
		NewhandInfo seen = fromServer();
		// Showing the list reports the first task as seen. The second is not.
		assertTrue(seen.taskarr.get(0).isViewed());
		assertTrue(!seen.taskarr.get(1).isViewed());

		// closing the list points the hand at the post button, where the first task starts
		clickButton(dialog, main.getString(R.string.newhand_close));
		// An always-true condition just idles the main looper once.
		waitUntil(() -> true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.hand).getVisibility());

		// a task finished later (inviting family by SMS) shows the tasks again and is reported
		RequestActivity request = Robolectric.buildActivity(RequestActivity.class).setup().get();
		long baby = UserService.getActiveBaobao().uid;
		// Waits until the shown code matches the server's, so the SMS carries a valid code.
		waitUntil(() -> server.invitationCode(baby) != null && server.invitationCode(baby).equals(text(request, R.id.tvrequestcode)));
		request.findViewById(R.id.btSendbysms).performClick();
		waitUntil(() -> GrowthNewHandDialog.isShowing(main));
		NewhandInfo invited = fromServer();
		assertTrue(invited.taskarr.get(3).isFinish() && invited.taskarr.get(3).isViewed());
	}

	/** The tasks as the server holds them now. */
	private static NewhandInfo fromServer() {
		// Arrays let the anonymous callback set these values.
		final NewhandInfo[] fromServer = new NewhandInfo[1];
		final int[] replies = new int[1];
		NewhandTasks.fetchNewhandInfo(new ServerCallbacks.Callback<NewhandInfo>() {
			@Override
			public void onResult(NewhandInfo info, XltError error) {
				if (++replies[0] == 2) { // the first is the saved copy
					fromServer[0] = info;
				}
			}
		});
		waitUntil(() -> fromServer[0] != null);
		return fromServer[0];
	}
}
