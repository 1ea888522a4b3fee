/*
 * Opens the help centre from the gift shop's action-bar button. It checks that the type tabs carry
 * three type names with the fourth hidden, then taps a topic. Finally it fetches the article URL
 * handed to the web browser screen and checks the served page's heading.
 */
package com.bellarix.UI.ui.gift;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.seldevan.base.AppTestCase;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The help centre as the gift shop's question button opens it: topics by type, and an article page. */
public class HelpActivityTest extends AppTestCase {

	@Test
	public void topicsAreListedByTypeAndOneOpensItsArticle() throws Exception {
		login("13800000001", "123456");
		GiftShopActivity shop = GiftShopActivityTest.openShop("seedfeed0001", 1);
		shop.findViewById(R.id.actionbar_right).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		// The tabs are relabelled once the types arrive, so the second tab's text signals that
		// loading finished.
		waitUntil(() -> "积分".equals(text(help, R.id.tvwsellTab2)));
		assertEquals("乐豆", text(help, R.id.tvwsellTab1));
		assertEquals("成长书", text(help, R.id.tvwsellTab3));
		// With three types, the fourth tab must be GONE.
		assertEquals(View.GONE, help.findViewById(R.id.tvwsellTab4).getVisibility());

		ListView topics = (ListView) help.findViewById(R.id.help_ListView_all);
		// The topic list must hold exactly two rows before one is tapped.
		waitUntil(() -> topics.getChildCount() == 2);
		int row = shadowOf(topics).findIndexOfItemContainingText("如何充值乐豆？");
		topics.performItemClick(topics.getChildAt(row), row, row);
		Intent article = shadowOf(help).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), article.getComponent().getClassName());
		// The article is fetched over HTTP from the url extra, so the check covers the page the
		// server serves, not only the Intent.
		try (InputStream in = new URL(article.getStringExtra("url")).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertEquals("如何充值乐豆？", Jsoup.parse(html).select("h1").text());
		}
	}
}
