/*
 * Checks that the report baby picker, opened with no intent extras, titles itself with the first
 * report type and keeps that title after its list loads the signed-in account's two babies.
 */
package com.dalberia.parent.ui.attention;

import android.widget.ListView;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CheckAttentionBabyActivityTest extends AppTestCase {

	@Test
	public void withoutAReportTypeItOpensOnTheFirstOneAndListsTheBabies() {
		assertNull(login("13800000001", "123456"));
		CheckAttentionBabyActivity check = Robolectric.buildActivity(CheckAttentionBabyActivity.class).setup().get();
		assertEquals("进餐", text(check, R.id.actionbar_title));
		ListView list = (ListView) check.findViewById(R.id.list);
		waitUntil(() -> list.getCount() == 2);
		assertEquals("进餐", text(check, R.id.actionbar_title));
	}
}
