/*
 * Feeds WXEntryActivity intents shaped like a WeChat response and watches what it posts on the
 * default EventBus, with the test itself registered as subscriber. A sign-in answer with error
 * code -2 must post a failed WxAuthEvent carrying a message. A share answer with code 0 must post
 * nothing. Both must finish the activity.
 */
package com.bellarix.UI.wxapi;

import android.content.Intent;

import com.bellarix.UI.event.WxAuthEvent;
import com.seldevan.base.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WeChat calls back with its answer; the screen passes it on and closes, reaching no outside address. */
public class WXEntryActivityTest extends AppTestCase {
	/**
	 * Stays null unless onEvent fires, which is how the share case proves nothing was posted.
	 */
	private WxAuthEvent event;

	/**
	 * A public method named onEvent is how this EventBus version finds subscriber methods by
	 * reflection.
	 */
	public void onEvent(WxAuthEvent e) {
		event = e;
	}

	private static Intent weChatAnswer(int command, int errCode) {
		// Sets only the command type and base-response error code extras.
		return new Intent().putExtra("_wxapi_command_type", command).putExtra("_wxapi_baseresp_errcode", errCode);
	}

	@Test
	public void cancelledSignInIsReported() {
		EventBus.getDefault().register(this);
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(1, -2)).setup().get();
		// Unregistering right after setup keeps this object from receiving events posted later.
		EventBus.getDefault().unregister(this);
		assertFalse(event.success);
		assertEquals("微信登录取消", event.errorMsg);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishedShareJustCloses() {
		EventBus.getDefault().register(this);
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(2, 0)).setup().get();
		EventBus.getDefault().unregister(this);
		assertNull(event);
		assertTrue(activity.isFinishing());
	}
}
