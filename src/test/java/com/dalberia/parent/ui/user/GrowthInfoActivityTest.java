/*
 * Opens the level page for a logged-in parent and checks the level, growth value and rule rows
 * built from the server's reply.
 */
package com.dalberia.parent.ui.user;

import android.view.ViewGroup;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The level page (104): level, growth value against the next level, and the server's rules. */
public class GrowthInfoActivityTest extends AppTestCase {
	@Test
	public void showsTheLevelFromTheParentsPoints() {
		assertNull(login("13800000001", "123456"));
		GrowthInfoActivity page = Robolectric.buildActivity(GrowthInfoActivity.class).setup().get();
		// The labels start empty, so a non-empty level shows the reply has been applied before the
		// values are compared.
		waitUntil(() -> text(page, R.id.growth_level).length() > 0);
		assertEquals("LV1", text(page, R.id.growth_level));
		assertEquals("成长值 20 / 100", text(page, R.id.growth_value));
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.growth_rules)).getChildCount());
	}
}
