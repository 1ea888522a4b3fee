/*
 * Checks both ad placements on the hub for a fresh process: the dialog shown over MainActivity and
 * the banner in the timeline fragment. Each must start ActivityWebBrowser with extras holding the
 * school-info link. opened() clears queued intents, clicks, and returns the browser intent's
 * extras as text, while adShown() scans Robolectric's record of shown dialogs. The controller is
 * kept in a field so the @After method can tear the hub down.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.dalberia.parent.ui.MainActivity;
import com.seldevan.base.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads: the start page's ad (100) shows over the hub, the timeline's banner (101); each opens its link. */
public class HomeAdvertisementDialogTest extends AppTestCase {
	/**
	 * Each test must assign this before close() runs after it.
	 */
	private ActivityController<MainActivity> screen;

	@After
	public void close() {
		screen.pause().stop().destroy();
	}


	private static String opened(MainActivity main, View tapped) {
		// Clearing first makes the next started activity the one this click caused, not one queued
		// during setup.
		shadowOf(main).clearNextStartedActivities();
		tapped.performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), browser.getComponent().getClassName());
		// The extras bundle is returned as a string so callers can match the link with contains.
		return browser.getExtras().toString();
	}

	private static Dialog adShown() {
		// Returns the first shown HomeAdvertisementDialog, or null while none has been shown; the
		// wait below polls on that null.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof HomeAdvertisementDialog) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void theAdsShowAndTheirLinksOpen() {
		MineDataCache.getInstance().setAdvertisement(null); // a new process has shown no ad yet
		assertNull(login("13800000001", "123456"));
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		waitUntil(() -> adShown() != null);
		Dialog ad = adShown();
		// The ad's tappable image is taken as the first child of the dialog's content view.
		View image = ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(opened(main, image).contains("school_info&schoolid=1"));
		// Tapping the image must also dismiss the dialog, not only open the link.
		assertFalse(ad.isShowing());

		// the baby's timeline shows the banner aimed at everyone (101, position 1)
		View banner = main.getSupportFragmentManager().findFragmentById(R.id.fragment_bbg).getView().findViewById(R.id.ad);
		// Waits until the banner carries a tag before tapping it.
		waitUntil(() -> banner.getTag() != null);
		assertTrue(opened(main, banner).contains("school_info&schoolid=1"));
	}
}
