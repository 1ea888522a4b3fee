/*
 * Opens the growth-book web page for baby 2001, reads the page the web view last loaded straight
 * from the server with Jsoup, and drives the page's buttons by passing their data-cmd strings to
 * the app's JavaScript bridge. An order goes from the buy screen to the order screen and then to a
 * payment activity whose answer each test sets through answerForTest; the shared LedouPayTest
 * helpers build the screens, find started activities and look up order status. The After hook sets
 * the payment answer back to cancel so a success answer does not carry into the next test.
 */
package com.bellarix.UI.ui.gift;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.pingplusplus.android.PaymentActivity;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;
import com.seldevan.base.ui.JsBridge;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The growth-book page, as the baby's timeline opens it, and ordering a book through the payment stand-in. */
public class BookWebviewActivityTest extends AppTestCase {
	private BookWebviewActivity book;
	private WebView web;

	@After
	public void unpaidAgain() {
		PaymentActivity.answerForTest("cancel");
	}

	private void openBook() {
		login("13800000001", "123456");
		UserService.selectBaobao(2001);
		Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
		BookWebviewActivity.start(timeline, 1, 2001, 0);
		// The book activity is built from the Intent that start() produced, and idling the looper
		// lets its fragment attach before the web view is searched for.
		book = LedouPayTest.build(BookWebviewActivity.class, shadowOf(timeline).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		web = findWebView(book.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree; it returns the first WebView found, or null if there is
	 * none.
	 */
	private static WebView findWebView(android.view.View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	/** The page the web view shows, as the server serves it now. */
	private Document page() throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		// The HTML is fetched again over HTTP instead of read from the web view, so it reflects
		// the server's current state, such as an order just paid.
		try (InputStream in = new URL(url).openStream()) {
			return Jsoup.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The page's script hands this command to the app's bridge. */
	private void tap(String action) throws Exception {
		// The selector matches any element whose data-cmd contains the action, and attr returns
		// the full command of the first match.
		String cmd = page().select("[data-cmd*=" + action + "]").attr("data-cmd");
		((JsBridge) shadowOf(web).getJavascriptInterface("client")).onAppFunc(cmd);
	}

	private PayCzsOrderActivity orderABook() throws Exception {
		tap("cmd_buyczs");
		BuyCzsAliWxActivity buy = LedouPayTest.build(BuyCzsAliWxActivity.class, shadowOf(book).getNextStartedActivity());
		// The buy screen must show the price 98.0 before an order is made.
		assertEquals("98.0", text(buy, R.id.family_TextView_pay_aliwx));
		buy.findViewById(R.id.family_button_pay_aliwx).performClick();
		waitUntil(buy::isFinishing);
		return LedouPayTest.build(PayCzsOrderActivity.class, shadowOf(buy).getNextStartedActivity());
	}

	@Test
	public void aPaidBookShowsOnThePageAfterItReloads() throws Exception {
		openBook();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("bbq.php?mod=bbq&ac=h5_czs&baobaouid=2001"));
		assertEquals("王小明的成长书", page().select("h1").text());
		PaymentActivity.answerForTest("success");
		PayCzsOrderActivity order = orderABook();
		String orderId = text(order, R.id.family_TextView_order);
		assertEquals("98.00元", text(order, R.id.family_TextView_order_price));

		// Loading a blank page first means that a later last-loaded URL containing h5_czs can only
		// come from the reload after payment.
		web.loadUrl("about:blank"); // marks the load before the result
		order.findViewById(R.id.family_Button_pay).performClick();
		IntentForResult toPay = LedouPayTest.started(order, "com.bellarix.UI.wxapi.WXPayEntryActivity");
		// The payment activity, built from the same Intent, supplies the result Intent that goes
		// back to the order screen with RESULT_OK.
		shadowOf(order).receiveResult(toPay.intent, Activity.RESULT_OK, shadowOf(LedouPayTest.build(PaymentActivity.class, toPay.intent)).getResultIntent());
		waitUntil(() -> "paid".equals(LedouPayTest.status(orderId)));
		waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("h5_czs"));
		assertEquals("已购买", page().select(".owned").text());
	}

	@Test
	public void anUnpaidOrderOrOneWhoseTimeRanOutIsCancelled() throws Exception {
		openBook();
		PayCzsOrderActivity order = orderABook();
		String orderId = text(order, R.id.family_TextView_order);
		order.findViewById(R.id.family_Button_pay).performClick();
		IntentForResult toPay = LedouPayTest.started(order, "com.bellarix.UI.wxapi.WXPayEntryActivity");
		LedouPayTest.handBack(order, toPay, LedouPayTest.build(PaymentActivity.class, toPay.intent));
		waitUntil(() -> "cancelled".equals(LedouPayTest.status(orderId)));
		assertEquals("cancel", shadowOf(order).getResultIntent().getStringExtra("pay_result"));

		PayCzsOrderActivity second = orderABook();
		String secondId = text(second, R.id.family_TextView_order);
		// The main looper is advanced 31 minutes; after that the order is expected to be cancelled
		// and its screen to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		waitUntil(() -> "cancelled".equals(LedouPayTest.status(secondId)));
		assertTrue(second.isFinishing());
		assertFalse(page().html().contains("已购买"));
	}

	@Test
	public void aSixthAdvertisementTurnsWithoutADotOfItsOwn() {
		openBook();
		BookFragmentWebview page = (BookFragmentWebview) book.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		java.util.ArrayList<android.widget.ImageView> dots = new java.util.ArrayList<android.widget.ImageView>();
		for (int i = 0; i < 5; i++) {
			dots.add(new android.widget.ImageView(book));
		}
		// Five dots for six pages: selecting pages 5 and 6 must not index past the last dot, and
		// after page 6 the first dot shows the checked drawable.
		BookFragmentWebview.ImageOnPageChangeListener pager = page.new ImageOnPageChangeListener(dots, 6);
		pager.onPageSelected(5);
		pager.onPageSelected(6);
		// Drawables are compared by their constant state, since each getDrawable call returns a
		// new object.
		assertEquals(page.getResources().getDrawable(R.drawable.feeds_dot_checked).getConstantState(), dots.get(0).getDrawable().getConstantState());
	}

	@Test
	public void theBookIntroductionOpensFromThePage() throws Exception {
		openBook();
		tap("cmd_czsdesc");
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog intro = ShadowDialog.getLatestDialog();
		ListView list = (ListView) intro.findViewById(R.id.list);
		// Waiting for two rows ensures the list is laid out before the first row's text is read.
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("精美印刷", GiftShopActivityTest.allText(list.getChildAt(0)).split("\n")[0]);
	}
}
