/*
 * Tests push handling end to end by sending the same feedback broadcast the XG push service sends
 * and watching what follows. The onEvent subscribers collect posted events while each test runs,
 * and badge counts are read from AppPreferences. One test checks that enabling push for a
 * logged-in account stores the same XG token both on the test server and locally.
 */
package com.bellarix.UI.receiver;

import android.content.Context;
import android.content.Intent;

import com.bellarix.UI.event.BadgeUpdatedEvent;
import com.bellarix.UI.event.CustomMessageEvent;
import com.bellarix.UI.util.PushManager;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.AppPreferences;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push: registration sends the device's token (57); what a shown or clicked message does depends on its op. */
public class CustomPushReceiverTest extends AppTestCase {
	/**
	 * Filled in posting order by the EventBus subscriber methods below; the tests index into it by
	 * that order.
	 */
	private final List<Object> events = new ArrayList<Object>();

	public void onEvent(CustomMessageEvent e) {
		events.add(e);
	}

	public void onEvent(BadgeUpdatedEvent e) {
		events.add(e);
	}

	@Before
	public void listen() {
		EventBus.getDefault().register(this);
	}

	@After
	public void stopListening() {
		// Unregistering keeps this instance from receiving events posted by later tests.
		EventBus.getDefault().unregister(this);
	}

	/** A notification result as XG's push service broadcasts it. */
	private static void deliver(int type, long actionType, String custom) {
		Context app = XltbgApplication.getContext();
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType)
				.putExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION_ID, 7).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom));
		waitUntil(() -> true);
	}

	@Test
	public void registrationSendsThisDevicesTokenToTheServer() {
		// login returns null when it succeeds.
		assertNull(login("13800000001", "123456"));
		PushManager.enablePushForAccount(XltbgApplication.getContext(), "13800000001");
		waitUntil(() -> server.pushToken(1001) != null);
		String token = server.pushToken(1001);
		// The token must carry the xg_ prefix and at least one more character.
		assertTrue(token, token.startsWith("xg_") && token.length() > 3);
		// Also waits until the same token is saved in local preferences.
		waitUntil(() -> token.equals(AppPreferences.getInstance().getToken(XltbgApplication.getContext())));
	}

	@Test
	public void aShownMessageRaisesTheBadgeButALogoffActsAtOnce() {
		deliver(XGPushBaseReceiver.TYPE_SHOWED, 0, "{\"op\":2,\"url\":\"seedfeed0001\"}");
		// Expects the badge count to go from 0 to 1.
		assertEquals(1, AppPreferences.getInstance().getMsgNumber());
		assertTrue(events.get(0) instanceof BadgeUpdatedEvent);

		events.clear();
		deliver(XGPushBaseReceiver.TYPE_SHOWED, 0, "{\"op\":11}");
		// The op 11 message leaves the badge count unchanged and is posted as a
		// CustomMessageEvent.
		assertEquals(1, AppPreferences.getInstance().getMsgNumber());
		assertEquals(11, ((CustomMessageEvent) events.get(0)).customMessage.op);
	}

	@Test
	public void aClickedMessageActsUnlessItsOpSaysNothingToDo() {
		deliver(XGPushBaseReceiver.TYPE_CLICKED, 0, "{\"op\":2,\"url\":\"seedfeed0001\"}");
		// A click on an op 2 message posts one event that carries the message url.
		assertEquals(1, events.size());
		assertEquals("seedfeed0001", ((CustomMessageEvent) events.get(0)).customMessage.url);

		deliver(XGPushBaseReceiver.TYPE_CLICKED, 0, "{\"op\":3}");
		deliver(XGPushBaseReceiver.TYPE_CLICKED, 2, "{\"op\":2,\"url\":\"seedfeed0001\"}"); // cleared, not clicked
		// Neither the op 3 click nor the action-type 2 delivery posts anything.
		assertEquals(1, events.size());
	}
}
