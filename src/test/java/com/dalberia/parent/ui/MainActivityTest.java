package com.dalberia.parent.ui;

import android.content.Intent;
import android.widget.RadioButton;

import com.bellarix.UI.R;
import com.seldevan.base.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

	@Test
	public void explore() {
		assertNull(login("13800000001", "123456"));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitUntil(() -> true);
		assertTrue(((RadioButton) main.findViewById(R.id.main_bottom_bb)).isChecked());
		c.pause().stop().destroy();
	}
}
