/*
 * Exercises the mine screens, one test each, against the in-process test server. The screens
 * covered are profile and baby cover edits, delivery addresses, feedback, about and help, the
 * e-book preview and its web pages, invite codes, settings and logout, the camera, and the coin
 * history. Tests drive each screen by clicks and typed text, wait for its asynchronous work, and
 * check the stored server record rather than only the UI. Several read shadows directly: started
 * Intents, the latest dialog or toast, a WebView's last URL, and a private field through
 * reflection.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.server.FeedsService;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.server.bean.gift.GiftSendDetail;
import com.bellarix.UI.server.bean.gift.ReqSendGift;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.gift.GiftLedouDetailActivity;
import com.bellarix.UI.ui.gift.HelpActivity;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.dalberia.parent.ui.user.AccountInfoActivity;
import com.dalberia.parent.ui.user.SkinSettingActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.WebUrls;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.UserService;
import com.seldevan.base.util.CacheDirHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineScreensTest extends AppTestCase {

	@Test
	public void ownerChangesTheBabyCover() throws Exception {
		assertNull(login("13800000001", "123456"));
		assertTrue(UserService.selectBaobao(2001));
		ShowBabyInfoActivity screen = Robolectric.buildActivity(ShowBabyInfoActivity.class).setup().get();
		assertEquals("王小明", text(screen, R.id.tv_baby_name));
		pickPicture(screen, R.id.iv_change_background);
		// The upload has finished once the baby record's cover URL points under /media/.
		waitUntil(() -> server.baby(2001).get("coverurl").getAsString().contains("/media/"));
	}

	@Test
	public void ownProfileChangesNameAndGender() {
		assertNull(login("13800000001", "123456"));
		ModifyPersonalInfoActivity screen = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		// The nickname field is filled from the server after the screen opens, so the edit waits
		// for it.
		waitUntil(() -> "小明爸爸".equals(text(screen, R.id.et_nickname)));
		((EditText) screen.findViewById(R.id.et_nickname)).setText("建国");
		screen.findViewById(R.id.layout_sex_girl).performClick();
		screen.findViewById(R.id.bt_ok).performClick();
		waitUntil(screen::isFinishing);
		JsonObject user = server.user("13800000001");
		assertEquals("建国", user.get("nickname").getAsString());
		// Choosing the girl option stores gender as the string 2.
		assertEquals("2", user.get("gender").getAsString());
	}

	@Test
	public void addressIsAddedThenUpdated() {
		assertNull(login("13800000001", "123456"));
		GoodReceiveAddressActivity add = Robolectric.buildActivity(GoodReceiveAddressActivity.class).setup().get();
		waitUntil(() -> true);
		// Saving with every field empty is refused for the recipient. Once name, phone and address
		// are filled, it is refused for the region, in the order the screen checks them.
		add.findViewById(R.id.bt_ok).performClick();
		assertEquals(add.getString(R.string.goods_receive_people_msg), latestToast());
		((EditText) add.findViewById(R.id.et_goods_receive)).setText("王建国");
		((EditText) add.findViewById(R.id.et_phone_number)).setText("13800000001");
		((EditText) add.findViewById(R.id.et_detail_address)).setText("中关村大街1号");
		add.findViewById(R.id.bt_ok).performClick();
		assertEquals(add.getString(R.string.place_region_msg), latestToast());
		add.findViewById(R.id.layout_place_region).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 0 of the first dialog picks the province, and item 3 of the dialog it opens picks
		// the district, which gives the region text below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> true);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(cities).clickOnItem(3);
		assertEquals("北京市 海淀区", text(add, R.id.tv_place_region));
		add.findViewById(R.id.bt_ok).performClick();
		waitUntil(add::isFinishing);
		// The first save creates exactly one address record.
		assertEquals(1, server.mine("addresses").size());

		// A fresh screen loads the saved address, so saving again must update that record, keeping
		// one entry and the same region.
		GoodReceiveAddressActivity edit = Robolectric.buildActivity(GoodReceiveAddressActivity.class).setup().get();
		waitUntil(() -> "中关村大街1号".equals(text(edit, R.id.et_detail_address)));
		((EditText) edit.findViewById(R.id.et_detail_address)).setText("中关村大街2号");
		edit.findViewById(R.id.bt_ok).performClick();
		waitUntil(edit::isFinishing);
		JsonArray all = server.mine("addresses");
		assertEquals(1, all.size());
		assertEquals("中关村大街2号", all.get(0).getAsJsonObject().get("address").getAsString());
		assertEquals("北京市 海淀区", all.get(0).getAsJsonObject().get("area").getAsString());
	}

	@Test
	public void feedbackIsSentOnlyWithContent() {
		assertNull(login("13800000001", "123456"));
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		screen.findViewById(R.id.actionbar_right).performClick();
		// Sending with no content only shows the empty-feedback toast, so the screen stays open.
		assertEquals(screen.getString(R.string.feedback_empty), latestToast());
		((EditText) screen.findViewById(R.id.et_feedback_content)).setText("希望增加夜间模式");
		screen.findViewById(R.id.actionbar_right).performClick();
		waitUntil(screen::isFinishing);
		JsonObject sent = server.mine("feedbacks").get(0).getAsJsonObject();
		assertEquals("希望增加夜间模式", sent.get("content").getAsString());
		// The stored feedback carries the logged-in user's uid, 1001.
		assertEquals(1001, sent.get("uid").getAsLong());
	}

	@Test
	public void aboutChecksForUpdatesAndOpensHelp() {
		// Runs without logging in.
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		screen.findViewById(R.id.layout_check_version).performClick();
		// The update check answers asynchronously, so the wait is on its toast.
		waitUntil(() -> "当前已是最新版本".equals(latestToast()));
		screen.findViewById(R.id.layout_help).performClick();
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(text(screen, R.id.tv_version).startsWith("当前版本"));
	}

	@Test
	public void eBookShowsItsPagesOrLeadsToThePicker() throws Exception {
		assertNull(login("13800000001", "123456"));
		Intent intent = new Intent().putExtra("baobaouid", 2001L);
		PreviewEBookActivity book = Robolectric.buildActivity(PreviewEBookActivity.class, intent).setup().get();
		// Baby 2001's book has one page, shown as 1/1. Its URL carries page=0, so pages count from
		// zero in the URL and from one on screen.
		waitUntil(() -> "1/1".equals(text(book, R.id.tv_page)));
		android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) book
				.findViewById(R.id.layout_flip_view)).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("ac=page&baobaouid=2001&page=0"));

		// Baby 2002 has no pictures, so the empty layout shows and its button opens the photo
		// browser.
		PreviewEBookActivity empty = Robolectric.buildActivity(PreviewEBookActivity.class,
				new Intent().putExtra("baobaouid", 2002L)).setup().get();
		waitUntil(() -> empty.findViewById(R.id.layout_no_picture).getVisibility() == android.view.View.VISIBLE);
		empty.findViewById(R.id.bt_ok).performClick();
		assertEquals(AllPicBrowserActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		// two more photos, then the push message (op 16) opens the web book, read page by page to the last
		String[] photos = {"第二张", "第三张"};
		// Each post is awaited on the server before the next. graphtime grows by one per photo, so
		// the newer photo is the last.
		for (int i = 0; i < photos.length; i++) {
			String words = photos[i];
			Feeds f = new Feeds();
			f.dtype = 1;
			f.baobaouid = 2001;
			f.content = words;
			f.graphtime = 1717300000 + i;
			f.attachinfo = new ArrayList<MediaBean>();
			f.attachinfo.add(new MediaBean());
			f.attachinfo.get(0).filepath = "http://127.0.0.1/" + words + ".jpg";
			FeedsService.postFeeds(f, null);
			waitUntil(() -> server.findFeed(words) != null);
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CustomMessageData message = new CustomMessageData();
		message.op = CustomMessageData.MSG_OPEN_PREVIEW_EBOOK;
		// opAction starts the web book on the host, as a push message with this op would.
		message.opAction(host);
		PreviewEBookWebActivity web = Robolectric.buildActivity(PreviewEBookWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		android.webkit.WebView view = ((PullToRefreshWebView) web.findViewById(R.id.app_webview)).getRefreshableView();
		// The WebView's first URL is set asynchronously.
		waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
		for (String title : new String[]{"成长相册 1/3", "成长相册 2/3"}) {
			// Each page is fetched from its URL and its h1 checked. Passing the next link to the
			// WebViewClient loads it as a tap would, moving from 1/3 to 3/3: the one seeded page
			// plus the two posted.
			Document shown = Jsoup.parse(new String(new URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(title, shown.select("h1").text());
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, shown.select("a.next").attr("href"));
		}
		// The last page must show the newest photo's text and have no next link.
		Document last = Jsoup.parse(new String(new URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals("成长相册 3/3", last.select("h1").text());
		assertEquals("第三张", last.select("p.content").text());
		assertTrue(last.select("a.next").isEmpty());
	}

	@Test
	public void inviteCodeAddsTheBabyAndAsksForTheRelation() {
		assertNull(login("13800000001", "123456"));
		InviteBabyActivity screen = Robolectric.buildActivity(InviteBabyActivity.class).setup().get();
		// An empty code is refused at once, hence no wait. The three-digit code is refused only
		// after the server answers.
		screen.findViewById(R.id.bt_save).performClick();
		assertEquals("请输入邀请码", latestToast());
		((EditText) screen.findViewById(R.id.et_invite_code)).setText("123");
		screen.findViewById(R.id.bt_save).performClick();
		waitUntil(() -> "邀请码无效".equals(latestToast()));

		((EditText) screen.findViewById(R.id.et_invite_code)).setText(" 580001 ");
		screen.findViewById(R.id.bt_save).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
		// Joining adds the baby, uid 5101, as the third entry of the login response held in
		// memory.
		assertEquals(3, UserService.loginResponse.baobaodata.length);
		assertEquals(5101, UserService.loginResponse.baobaodata[2].uid);
		// Confirming finishes the invite screen and opens the relation form, prefilled with the
		// user's nickname. The server already lists the user in the baby's gx data.
		clickButton(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(screen.isFinishing());
		Intent relation = shadowOf(screen).getNextStartedActivity();
		FillRelationActivity fill = Robolectric.buildActivity(FillRelationActivity.class, relation).setup().get();
		assertFalse(fill.isFinishing());
		assertEquals("小明爸爸", text(fill, R.id.etNickname));
		assertTrue(server.baby(5101).get("gx").toString().contains("\"uid\":1001"));
	}

	@Test
	public void settingsOpenTheirScreensAndLogOut() throws Exception {
		assertNull(login("13800000001", "123456"));
		Activity more = Robolectric.buildActivity(Activity.class).setup().get();
		SetActivity.start(more);
		SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		set.findViewById(R.id.layout_account).performClick();
		assertEquals(AccountInfoActivity.class.getName(), resolve(set, shadowOf(set).getNextStartedActivity()));
		set.findViewById(R.id.layout_skin).performClick();
		assertEquals(SkinSettingActivity.class.getName(), resolve(set, shadowOf(set).getNextStartedActivity()));

		// The session cookie is kept before logout so it can be replayed afterwards.
		String session = CookieHttpStack.buildCookieHeader();
		set.findViewById(R.id.bt_logout).performClick();
		clickButton(ShadowDialog.getLatestDialog(), set.getString(android.R.string.yes));
		waitUntil(set::isFinishing);
		// Logout clears the stored password.
		assertEquals("", UserService.getAuthority().getPassword());
		// Replaying the old cookie must be refused with HTTP 400 and code 501. This shows the
		// server ended the session, not only the app.
		HttpURLConnection call = (HttpURLConnection) new URL(WebUrls.SERVER_URL + "?mod=member&ac=address&cmdcode=50").openConnection();
		call.setRequestProperty("Cookie", session);
		call.setDoOutput(true);
		call.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
		assertEquals(400, call.getResponseCode());
		assertTrue(new String(call.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":501")); // no session
	}

	private static String resolve(Activity from, Intent intent) {
		// Resolving through the package manager gives the class that would handle the Intent,
		// which here lives in another package.
		return from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	@Test
	public void cameraReturnsTheTakenPhotoTurnedUpright() throws Exception {
		CameraTakePhotoActivity camera = Robolectric.buildActivity(CameraTakePhotoActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView);
		// Robolectric creates no real surface, so the registered callbacks are told about a 320 by
		// 480 one by hand.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 320, 480); // the system made the surface
		camera.findViewById(R.id.cameraOK).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The result carries the photo path, camera.jpg in the app's photo directory.
		File photo = new File(shadowOf(camera).getResultIntent().getStringExtra("filepath"));
		assertEquals(new File(CacheDirHelper.getPhotoDir(camera), "camera.jpg"), photo);

		// Robolectric's camera hands over no bytes: the JPEG a real one delivers goes through the same callback
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 16 by 12 JPEG goes through the private pictureCallback. The saved file must be 12 wide
		// and 16 high, so it is turned a quarter turn.
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Field callback = CameraTakePhotoActivity.class.getDeclaredField("pictureCallback");
		callback.setAccessible(true);
		((Camera.PictureCallback) callback.get(camera)).onPictureTaken(jpeg.toByteArray(), null);
		BufferedImage saved = ImageIO.read(photo);
		assertEquals(12, saved.getWidth());
		assertEquals(16, saved.getHeight());
	}

	@Test
	public void ledouHistoryListsTheCoinsSpentOnGifts() {
		assertNull(login("13800000001", "123456"));
		assertTrue(UserService.selectBaobao(2001));
		ArrayList<GiftSendDetail> gifts = new ArrayList<GiftSendDetail>();
		gifts.add(new GiftSendDetail("棒棒糖", 2, 2));
		boolean[] sent = new boolean[1];
		// The gift is sent through the API rather than the shop, and the callback's flag is
		// awaited before the history opens.
		GiftApi.sendGift(new ReqSendGift("seedfeed0001", 1, gifts), (rsp, error) -> sent[0] = error == null);
		waitUntil(() -> sent[0]);

		Activity push = Robolectric.buildActivity(Activity.class).setup().get();
		GiftLedouDetailActivity.start(push);
		GiftLedouDetailActivity detail = Robolectric.buildActivity(GiftLedouDetailActivity.class,
				shadowOf(push).getNextStartedActivity()).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.ledou_detail_listView);
		waitUntil(() -> list.getChildCount() == 1);
		// The single history row shows the count of 2 and 20 coins taken, matching the shop's
		// price of 10 each.
		assertEquals("送出棒棒糖×2 -20乐豆", ((TextView) list.getChildAt(0).findViewById(R.id.ledou_detail_TextView_number)).getText().toString());
	}
}
