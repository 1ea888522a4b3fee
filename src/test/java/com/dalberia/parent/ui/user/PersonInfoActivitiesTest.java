/*
 * Edits the profile through the revise and perfect screens, then reads the saved profile back from
 * the server with MineApi. Around the revise flow the test registers itself on the EventBus, so
 * onEvent records the UserInfoChangedEvent posted when the change is saved.
 */
package com.dalberia.parent.ui.user;

import android.widget.EditText;

import com.bellarix.UI.R;
import com.bellarix.UI.event.UserInfoChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PersonInfoActivitiesTest extends AppTestCase {
	/**
	 * Last event received; it stays null until the revise screen posts one while the test is
	 * registered.
	 */
	private UserInfoChangedEvent changed;

	public void onEvent(UserInfoChangedEvent e) {
		changed = e;
	}

	/**
	 * Asks for the logged-in user's own profile by uid and idles the main looper until the reply
	 * comes; a reply that never comes fails after waitUntil's 10 s.
	 */
	private RspOtherPersonal profile() {
		final RspOtherPersonal[] reply = new RspOtherPersonal[1];
		ReqPersonalInfo req = new ReqPersonalInfo();
		req.uid = UserService.getUserInfo().uid;
		MineApi.getOtherPersonalInfo(req, (rsp, error) -> reply[0] = (RspOtherPersonal) rsp);
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void nameAndAvatarAreChangedAndTheProfileShowsThem() throws Exception {
		assertNull(login("13800000001", "123456"));
		// Registered only for the revise flow and unregistered once the screen finishes, so later
		// events are not recorded.
		EventBus.getDefault().register(this);
		final RevisePersonInfoActivity revise = Robolectric.buildActivity(RevisePersonInfoActivity.class).setup().get();
		EditText name = (EditText) revise.findViewById(R.id.revise_person_et_nickname);
		assertEquals(UserService.getUserInfo().realname, name.getText().toString());
		name.setText("王大明");
		// Chooses an 8 by 8 PNG as the new avatar through the picker flow.
		pickPicture(revise, R.id.revise_person_iv_photo2);
		revise.findViewById(R.id.revise_person_bt_ok).performClick();
		waitUntil(revise::isFinishing);
		EventBus.getDefault().unregister(this);

		assertNotNull(changed);
		assertEquals("王大明", UserService.getUserInfo().realname);
		RspOtherPersonal shown = profile();
		assertEquals("王大明", shown.realname);
		// The server's avatar path must contain /media/, and on failure the assertion message is
		// the path itself.
		assertTrue(shown.fbztx, shown.fbztx.contains("/media/"));
	}

	@Test
	public void perfectingTheProfileSavesTheName() {
		assertNull(login("13800000002", "abcdef"));
		final PerfectPersonInfoActivity perfect = Robolectric.buildActivity(PerfectPersonInfoActivity.class).setup().get();
		((EditText) perfect.findViewById(R.id.perfect_person_et_nickname)).setText("李小红");
		perfect.findViewById(R.id.perfect_person_bt_ok).performClick();
		waitUntil(perfect::isFinishing);
		assertEquals("李小红", profile().realname);
	}
}
