package com.dalberia.parent.ui;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.gift.BookWebviewActivity;
import com.bellarix.UI.ui.office.AnnouncementPostActivity;
import com.bellarix.UI.ui.office.RequestforLeaveActivity;
import com.bellarix.UI.ui.operation.project.FutureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.ui.JsBridge;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zone tab: the parents' page of the active baby's class, and the commands it holds. */
public class ZoneFragmentTest extends AppTestCase {
	private ActivityController<MainActivity> screen;

	@After
	public void close() {
		screen.pause().stop().destroy();
	}


	/** The page as the server serves it to a web view sending this cookie. */
	private static Document page(String url, String cookie) throws Exception {
		URLConnection c = new URL(url).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (InputStream in = c.getInputStream()) {
			return Jsoup.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), url);
		}
	}

	private static Intent started(MainActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void theClassPageAndItsCommands() throws Exception {
		assertNull(login("13800000001", "123456"));
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.main_bottom_zone).performClick();
		waitUntil(() -> true);
		WebView web = ((PullToRefreshWebView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_zone)
				.getView().findViewById(R.id.app_webview)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("baobaouid=2001&classid=11&schoolid=1"));
		Document zone = page(url, CookieManager.getInstance().getCookie(url));
		assertEquals("王小明的小一班", zone.select("h1").text());
		shadowOf(main).clearNextStartedActivities();

		// the page's script hands each command to the app's bridge
		JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("client");
		bridge.onAppFunc(zone.select("[data-cmd*=cmd_intoqj]").attr("data-cmd"));
		Intent leave = started(main);
		assertEquals(RequestforLeaveActivity.class.getName(), leave.getComponent().getClassName());
		assertEquals(11, leave.getLongExtra("classuid", 0));
		assertEquals(2001, leave.getLongExtra("baobaouid", 0));
		bridge.onAppFunc(zone.select("[data-cmd*=cmd_intofuture]").attr("data-cmd"));
		assertEquals(FutureActivity.class.getName(), started(main).getComponent().getClassName());
		bridge.onAppFunc(zone.select("[data-cmd*=cmd_general]").attr("data-cmd"));
		assertEquals(BookWebviewActivity.class.getName(), started(main).getComponent().getClassName());
		// a page of another site opened in place gets no bridge; the class's own pages get it back
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/game.html?_self=1");
		assertNull(shadowOf(web).getJavascriptInterface("client"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&_self=1");
		assertEquals(bridge, shadowOf(web).getJavascriptInterface("client"));
		// a link opens in the app's browser
		String link = zone.select("a[href*=school_info]").attr("abs:href");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Intent browser = started(main);
		assertEquals(ActivityWebBrowser.class.getName(), browser.getComponent().getClassName());
		assertTrue(browser.getExtras().toString().contains(link));

		// the class's 家园沟通 page offers 写公告 (its html handed to the bridge sets the right menu); the post shows on return
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, zone.select("a:contains(家园沟通)").attr("abs:href"));
		ActivityController<ActivityWebBrowser> blogs = Robolectric.buildActivity(ActivityWebBrowser.class, started(main)).setup();
		WebView list = ((PullToRefreshWebView) blogs.get().findViewById(R.id.app_webview)).getRefreshableView();
		String listUrl = shadowOf(list).getLastLoadedUrl(), cookie = CookieManager.getInstance().getCookie(url);
		((JsBridge) shadowOf(list).getJavascriptInterface("client")).show(page(listUrl, cookie).outerHtml());
		waitUntil(() -> true);
		TextView write = (TextView) blogs.get().findViewById(R.id.actionbar_right_text);
		assertEquals("写公告", write.getText().toString());
		write.performClick();
		Intent toPost = shadowOf(blogs.get()).getNextStartedActivity();
		assertEquals("家园沟通", toPost.getStringExtra(AnnouncementPostActivity.EXTRA_POST_TO));
		blogs.pause().stop();
		AnnouncementPostActivity post = Robolectric.buildActivity(AnnouncementPostActivity.class, toPost).setup().get();
		waitUntil(() -> true);
		((EditText) post.findViewById(R.id.announce_title)).setText("周五开放日");
		((EditText) post.findViewById(R.id.announce_content)).setText("欢迎家长来园");
		waitUntil(() -> { // a tap before the form has fetched its class is refused: tapped again, the post is taken
			post.findViewById(R.id.actionbar_right).performClick();
			return !post.findViewById(R.id.actionbar_right_text).isEnabled();
		});
		waitUntil(post::isFinishing);
		blogs.restart().start().resume();
		assertEquals(1, shadowOf(list).getReloadInvocations());
		assertEquals("周五开放日", page(listUrl, cookie).select(".blog h2").text());
		((JsBridge) shadowOf(list).getJavascriptInterface("client")).show("<html><body><p>没有公告</p></body></html>"); // a page without a right menu
		waitUntil(() -> true);
		assertEquals(android.view.View.INVISIBLE, write.getVisibility());
		blogs.pause().stop().destroy();

		// the session is gone: the page asks for a login, and the app logs in again with the saved account
		CookieHttpStack.clearCookies();
		Document expired = page(url, null);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, expired.select("a[href*=ACT_LOGIN]").attr("href"));
		waitUntil(() -> !CookieHttpStack.getCookies().isEmpty());
		assertEquals("王小明的小一班", page(url, CookieHttpStack.buildCookieHeader()).select("h1").text());
	}
}
