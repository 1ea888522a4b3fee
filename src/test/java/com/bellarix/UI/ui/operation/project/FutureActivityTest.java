/*
 * Exercises the future screen, which has a preface fragment and a scene-list fragment, entered
 * either from a push message or from a web command. The main test loads a draft, edits the
 * preface, adds a scene with a photo from a simulated picker and posts. It then replays by hand
 * the POST given to the browser screen, to check the rendered page and the server's stored record.
 * The other tests check that a photo lands on the right row after a delete, and the two checks
 * that stop a post.
 */
package com.bellarix.UI.ui.operation.project;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.WebCommandHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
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

/** The "future" project as a push message (op 20) opens it: the draft, a new scene with a photo, the posted page. */
public class FutureActivityTest extends AppTestCase {

	@Test
	public void draftIsLoadedExtendedAndPostedToThePage() throws Exception {
		assertNull(login("13800000001", "123456"));
		// A bare Activity serves only as a host whose started activities can be captured.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CustomMessageData message = new CustomMessageData();
		message.op = CustomMessageData.MSG_OPEN_FUTURE;
		// For this op the url field carries the baby id, 2001, which the saved record later
		// reports as baobaouid.
		message.url = "2001";
		message.opAction(host);
		FutureActivity future = Robolectric.buildActivity(FutureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		View preface = future.futureFragment.getView();
		// The preface field fills in with the saved draft some time after setup, so the test waits
		// for the draft text itself.
		waitUntil(() -> "希望你健康快乐地长大".equals(((EditText) preface.findViewById(R.id.et_future_content)).getText().toString()));
		assertEquals("王小明", ((android.widget.TextView) preface.findViewById(R.id.actionbar_title)).getText().toString());

		((EditText) preface.findViewById(R.id.et_future_content)).setText("愿你勇敢");
		// The preface's right button moves on to the scene fragment.
		preface.findViewById(R.id.actionbar_right).performClick();
		waitUntil(() -> future.sceneFragment.isVisible());
		View scenes = future.sceneFragment.getView();
		ListView list = (ListView) scenes.findViewById(R.id.lv_scene);
		// The draft brings one scene, and ct_add appends a second row.
		assertEquals(1, list.getAdapter().getCount());
		scenes.findViewById(R.id.ct_add).performClick();
		waitUntil(() -> list.getChildCount() == 2);

		View second = list.getChildAt(1);
		// The row's photo button starts the picker for a result, and choosePhoto answers it.
		second.findViewById(R.id.iv_take_photo).performClick();
		choosePhoto(future);
		((EditText) list.getChildAt(1).findViewById(R.id.et_content)).setText("100%做到1+1=2");
		scenes.findViewById(R.id.actionbar_right).performClick();
		waitUntil(future::isFinishing); // the upload task waits 5 s for the photo

		// Once finished, the screen starts the browser with the page url and the form data to
		// POST.
		Intent browser = shadowOf(future).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), browser.getComponent().getClassName());
		// The browser is built only so its setup runs; the page itself is fetched below.
		Robolectric.buildActivity(ActivityWebBrowser.class, browser).setup();
		String url = browser.getStringExtra("url");
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection(); // what the web view posts
		post.setDoOutput(true);
		// The cookie that CookieManager holds for the url is sent with the POST, as a web view
		// would send it.
		post.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		post.getOutputStream().write(browser.getStringExtra("postdata").getBytes(StandardCharsets.UTF_8));
		Document page = Jsoup.parse(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals("愿你勇敢", page.select("p.preface").text());
		// Scene texts are joined with a space: the draft scene's text first, then the new one.
		assertEquals("第一次放风筝 100%做到1+1=2", page.select("div.scene p").text());
		// Image index 1 belongs to the new scene, and its src contains /media/ rather than the
		// local file path.
		assertTrue(page.select("div.scene img").get(1).attr("src").contains("/media/"));

		JsonArray saved = server.mine("futures");
		assertEquals(1, saved.size());
		JsonObject sent = saved.get(0).getAsJsonObject();
		assertEquals(2001, sent.get("baobaouid").getAsLong());
		// expand holds both scenes, the draft one and the added one.
		assertEquals(2, sent.getAsJsonArray("expand").size());
	}

	/** The picker the scene's photo button opened hands back a new JPEG; its path. */
	private static String choosePhoto(FutureActivity future) throws Exception {
		// Takes the request the photo button just started; with none pending, pick is null and the
		// receiveResult call throws.
		ShadowActivity.IntentForResult pick = shadowOf(future).getNextStartedActivityForResult();
		File jpg = new File(future.getCacheDir(), "future.jpg");
		// A blank 16 by 12 RGB image is enough to produce a real JPEG file on disk.
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		MediaBean photo = new MediaBean();
		photo.setPath(jpg.getAbsolutePath());
		ArrayList<MediaBean> chosen = new ArrayList<MediaBean>();
		chosen.add(photo);
		// The chosen photos go back as a parcelable list under key_selected_path.
		shadowOf(future).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("key_selected_path", chosen));
		return jpg.getAbsolutePath();
	}

	@Test
	public void aPhotoGoesToTheSceneItWasTakenForAfterADelete() throws Exception {
		assertNull(login("13800000001", "123456"));
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The second way in is a web command whose para is itself a JSON string holding the baby
		// id.
		new WebCommandHandler(page).onAppFunc("{\"action\":\"cmd_intofuture\",\"para\":\"{\\\"baobaouid\\\":2001}\"}");
		FutureActivity future = Robolectric.buildActivity(FutureActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		View preface = future.futureFragment.getView();
		waitUntil(() -> ((EditText) preface.findViewById(R.id.et_future_content)).length() > 0);
		preface.findViewById(R.id.actionbar_right).performClick();
		waitUntil(() -> future.sceneFragment.isVisible());
		View scenes = future.sceneFragment.getView();
		ListView list = (ListView) scenes.findViewById(R.id.lv_scene);
		scenes.findViewById(R.id.ct_add).performClick();
		waitUntil(() -> list.getChildCount() == 2);
		// After row 0 is deleted and a row is added again, the photo requested from row 1 must
		// land in scenes.get(1), and scenes.get(0) must stay without one.
		list.getChildAt(0).findViewById(R.id.ct_del).performClick();
		scenes.findViewById(R.id.ct_add).performClick();
		waitUntil(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.iv_take_photo).performClick();
		String path = choosePhoto(future);
		// Right after picking, imgurl holds the local path, before any upload.
		assertEquals(path, future.sceneFragment.scenes.get(1).imgurl);
		assertNull(future.sceneFragment.scenes.get(0).imgurl);
	}

	@Test
	public void aPrefaceAndAtLeastOneSceneAreNeeded() {
		assertNull(login("13800000001", "123456"));
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new WebCommandHandler(page).onAppFunc("{\"action\":\"cmd_intofuture\",\"para\":\"{\\\"baobaouid\\\":2001}\"}");
		FutureActivity future = Robolectric.buildActivity(FutureActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		View preface = future.futureFragment.getView();
		EditText text = (EditText) preface.findViewById(R.id.et_future_content);
		waitUntil(() -> text.length() > 0);
		// The draft text is cleared after it loads, so the empty-preface check is reached.
		text.setText("");
		preface.findViewById(R.id.actionbar_right).performClick();
		assertEquals("至少得说点什么吧", latestToast());
		// The refusal keeps the preface fragment on screen.
		assertTrue(future.futureFragment.isVisible());

		text.setText("愿你勇敢");
		preface.findViewById(R.id.actionbar_right).performClick();
		waitUntil(() -> future.sceneFragment.isVisible());
		ListView list = (ListView) future.sceneFragment.getView().findViewById(R.id.lv_scene);
		waitUntil(() -> list.getChildCount() == 1);
		// Removing the only scene leaves the list empty; posting is then refused with a toast, and
		// the screen stays open.
		list.getChildAt(0).findViewById(R.id.ct_del).performClick();
		future.sceneFragment.getView().findViewById(R.id.actionbar_right).performClick();
		assertEquals("请先增加场景", latestToast());
		assertFalse(future.isFinishing());
	}
}
