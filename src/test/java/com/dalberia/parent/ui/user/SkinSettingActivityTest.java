/*
 * Taps a skin on the skin settings screen and checks three things: SkinManager stores the skin, a
 * SkinChangedEvent is posted, and the tapped row's check mark shows.
 */
package com.dalberia.parent.ui.user;

import com.bellarix.UI.R;
import com.bellarix.UI.event.SkinChangedEvent;
import com.dalberia.parent.startup.SkinSwitcher;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.util.SkinManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SkinSettingActivityTest extends AppTestCase {
	private SkinChangedEvent changed;

	public void onEvent(SkinChangedEvent e) {
		changed = e;
	}

	@Test
	public void choosingASkinKeepsItAndTellsTheScreens() {
		SkinSettingActivity activity = Robolectric.buildActivity(SkinSettingActivity.class).setup().get();
		// A fresh install starts at -1, before any skin is chosen.
		assertEquals(-1, SkinManager.getInstance().getCurrentSkin());
		// Registering only around the click, and asserting right after it, requires the event to
		// be posted during the click itself.
		EventBus.getDefault().register(this);
		activity.findViewById(R.id.theme_lego).performClick();
		EventBus.getDefault().unregister(this);

		assertNotNull(changed);
		assertEquals(SkinSwitcher.legoSkinId, SkinManager.getInstance().getCurrentSkin());
		assertEquals(android.view.View.VISIBLE,
				activity.findViewById(R.id.theme_lego).findViewById(R.id.check).getVisibility());
	}
}
