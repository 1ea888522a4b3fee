/*
 * Exercises the photo and video pickers and the full-screen image viewer against a content
 * provider registered under the media authority, whose rows come from static lists each test
 * fills. setUpMedia writes three small JPEGs into a DCIM folder under the cache directory, two in
 * Camera and one in a second folder, with modified times that put them newest first as b, c, a.
 * Tests open a picker with an Intent, wait for the grid to fill, toggle check boxes and read the
 * selected MediaBean list from the result Intent. The posting tests also log in, and either watch
 * FeedsEvent posts through EventBus or hand picker results back to the post page.
 */
package com.bellarix.UI.ui.feeds.image;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.video.AllVideoBrowserActivity;
import com.seldevan.base.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture picker as FeedsPostActivity opens it: photos come from MediaStore (a provider standing in for the
 * phone's media database here).
 */
public class AllPicBrowserActivityTest extends AppTestCase {

	/** MediaStore's images and videos, from files written by the test. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Rows for the image and video cursors; they are static because Robolectric creates the
		 * provider instance, and setUpMedia clears them before each test.
		 */
		static final List<Object[]> images = new ArrayList<Object[]>();
		static final List<Object[]> videos = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Video queries are told apart from image queries by the URI path, since the video
			// media URIs contain /video/.
			if (uri.getPath().contains("/video/")) {
				// Video rows must follow this column order: id, path, size, duration in ms,
				// modified time, width, height.
				String[] cols = { "_id", "_data", "_size", "duration", "date_modified", "width", "height" };
				MatrixCursor c = new MatrixCursor(cols);
				for (Object[] row : videos)
					c.addRow(row);
				return c;
			}
			String[] cols = { "_id", "_data", "title", "date_added", "date_modified", "_size", "mime_type" };
			MatrixCursor c = new MatrixCursor(cols);
			// Sorting a copy leaves the insertion order of the static list intact for later
			// queries.
			List<Object[]> rows = new ArrayList<Object[]>(images);
			// Only a newest-first date_modified order is applied; any other sort order gets the
			// rows in the order they were added.
			if (sortOrder != null && sortOrder.startsWith("date_modified DESC"))
				rows.sort((x, y) -> Long.compare((Long) y[4], (Long) x[4]));
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * DCIM root under the cache directory where the test photos and videos are written.
	 */
	private File dcim;

	private File photo(String dir, String name, int id, Long modified) throws Exception {
		File d = new File(dcim, dir);
		d.mkdirs();
		File f = new File(d, name);
		// A real 16 by 12 JPEG is written so the row points at a file that can be decoded.
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// Both date columns get the same value, and _size is the length of the file just written.
		FakeMedia.images.add(new Object[] { id, f.getAbsolutePath(), name, modified, modified, (int) f.length(), "image/jpeg" });
		return f;
	}

	@Before
	public void setUpMedia() throws Exception {
		FakeMedia.images.clear();
		FakeMedia.videos.clear();
		// Registering under the media authority makes MediaStore queries reach FakeMedia.
		Robolectric.buildContentProvider(FakeMedia.class).create("media");
		dcim = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		photo("Camera", "a.jpg", 1, 1000L);
		photo("Camera", "b.jpg", 2, 3000L);
		photo("WeiXin", "c.jpg", 3, 2000L);
	}

	private AllPicBrowserActivity openForResult(int max) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AllPicBrowserActivity.class);
		intent.putExtra(AllPicBrowserActivity.EXTRA_FROM, AllPicBrowserActivity.FROM_BROWSE);
		intent.putExtra(AllPicBrowserActivity.EXTRA_MAX, max);
		final AllPicBrowserActivity picker = Robolectric.buildActivity(AllPicBrowserActivity.class, intent).setup().get();
		// The grid has content only after the album loads, so the wait checks for the view, a
		// non-empty adapter and laid-out children before any cell is indexed.
		waitUntil(() -> grid(picker) != null && grid(picker).getAdapter().getCount() > 0 && grid(picker).getChildCount() > 0);
		return picker;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gv_all_pic);
	}

	private static View cell(Activity a, int index) {
		GridView g = grid(a);
		// Grid children are only the visible cells, so the adapter index is shifted by the first
		// visible position.
		return g.getChildAt(index - g.getFirstVisiblePosition());
	}

	private static void check(Activity a, int index) {
		// The check box is clicked directly, because clicking the cell itself opens the preview.
		cell(a, index).findViewById(R.id.cb_all_pic_item).performClick();
	}

	@Test
	public void photosAreListedNewestFirstAndTheChosenOnesReturned() {
		AllPicBrowserActivity picker = openForResult(2);
		assertEquals("所有图片", text(picker, R.id.tv_all_pic_album));
		// camera cell + 3 photos
		assertEquals(4, grid(picker).getAdapter().getCount());
		// Cell 0 is the camera cell and shows no check box, so the photos start at index 1.
		assertEquals(View.GONE, cell(picker, 0).findViewById(R.id.cb_all_pic_item).getVisibility());
		check(picker, 1); // b.jpg
		check(picker, 2); // c.jpg
		assertEquals("2/2", text(picker, R.id.tv_all_pic_count));
		// With the limit of 2 reached, the third tap shows a toast and leaves the box unchecked.
		check(picker, 3); // a.jpg: over the limit
		assertEquals("最多只能选择2张图片", latestToast());
		assertTrue(!((CheckBox) cell(picker, 3).findViewById(R.id.cb_all_pic_item)).isChecked());

		picker.findViewById(R.id.btn_all_pic_use).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result lists the photos in the order they were checked, and each MediaBean carries
		// the modified time from its provider row.
		ArrayList<MediaBean> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("key_selected_path");
		assertEquals(2, chosen.size());
		assertTrue(chosen.get(0).getPath().endsWith("b.jpg"));
		assertTrue(chosen.get(1).getPath().endsWith("c.jpg"));
		assertEquals(3000, chosen.get(0).getModified());
	}

	@Test
	public void anotherAlbumIsChosenFromTheAlbumList() {
		final AllPicBrowserActivity picker = openForResult(9);
		picker.findViewById(R.id.tv_all_pic_album).performClick();
		waitUntil(() -> picker.findViewById(R.id.lv_album) != null);
		final ListView albums = (ListView) picker.findViewById(R.id.lv_album);
		// Three entries: the all-photos album followed by one per folder.
		waitUntil(() -> albums.getChildCount() == 3);
		assertEquals("所有图片", ((TextView) albums.getChildAt(0).findViewById(R.id.tv_album_name)).getText().toString());
		assertEquals("Camera", ((TextView) albums.getChildAt(1).findViewById(R.id.tv_album_name)).getText().toString());
		assertEquals("2张", ((TextView) albums.getChildAt(1).findViewById(R.id.tv_album_count)).getText().toString());
		// Choosing the third entry leaves two cells: the camera cell and the second folder's only
		// photo.
		albums.performItemClick(albums.getChildAt(2), 2, 2);
		waitUntil(() -> grid(picker) != null && grid(picker).getChildCount() == 2);
		assertEquals("WeiXin", text(picker, R.id.tv_all_pic_album));
	}

	@Test
	public void aPhotoIsPreviewedSelectedThereAndUsed() {
		final AllPicBrowserActivity picker = openForResult(9);
		GridView g = grid(picker);
		// Clicking a cell, not its check box, opens the in-place preview at that photo.
		g.performItemClick(cell(picker, 2), 2, 2); // c.jpg
		waitUntil(() -> picker.findViewById(R.id.cb_picture_preview_select) != null);
		assertEquals("所有图片", text(picker, R.id.tv_picture_preview_title));
		HackyViewPager pager = (HackyViewPager) picker.findViewById(R.id.galleryViewPager_image_viewer);
		// Pager page 1 is c.jpg: the preview leaves out the camera cell, so grid index 2 becomes
		// page 1.
		assertEquals(1, pager.getCurrentItem());
		picker.findViewById(R.id.cb_picture_preview_select).performClick();
		assertEquals("1/9", text(picker, R.id.image_selected));
		picker.findViewById(R.id.btn_use).performClick();
		ArrayList<MediaBean> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("key_selected_path");
		assertEquals(1, chosen.size());
		assertTrue(chosen.get(0).getPath().endsWith("c.jpg"));
	}

	@Test
	public void aPhotoTakenWithTheCameraIsPreviewedAndReturned() throws Exception {
		AllPicBrowserActivity picker = openForResult(9);
		check(picker, 1);
		grid(picker).performItemClick(cell(picker, 0), 0, 0);
		// Tapping the camera cell starts the capture app for a result, with an output Uri for the
		// photo.
		ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		assertEquals("content", output.getScheme());
		// the camera app writes the photo
		File shot = null;
		if ("file".equals(output.getScheme())) {
			shot = new File(output.getPath());
		} else {
			// For a content Uri the first path segment is dropped, and the rest is used as the
			// file path the capture app writes to.
			shot = new File(output.getPath().substring(output.getPath().indexOf('/', 1)));
		}
		// Writing a JPEG there plays the camera app's part before the result is delivered.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// Handing back RESULT_OK makes the picker open its single-photo preview for the new shot.
		shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(PicturePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		assertEquals(shot.getAbsolutePath(), preview.intent.getStringExtra("path"));
		PicturePreviewActivity p = Robolectric.buildActivity(PicturePreviewActivity.class, preview.intent).setup().get();
		p.findViewById(R.id.btn_use).performClick();
		// The preview's result is passed back to the picker, which then finishes with the earlier
		// choice followed by the new shot.
		shadowOf(picker).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

		assertTrue(picker.isFinishing());
		ArrayList<MediaBean> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("key_selected_path");
		assertEquals(2, chosen.size());
		assertTrue(chosen.get(0).getPath().endsWith("b.jpg"));
		assertEquals(shot.getAbsolutePath(), chosen.get(1).getPath());
	}

	@Test
	public void thePostPagesPhotosArePreviewedAndOneIsDropped() {
		ArrayList<MediaBean> attached = new ArrayList<MediaBean>();
		for (String p : new String[] { "/x/1.jpg", "/x/2.jpg" }) {
			MediaBean m = new MediaBean();
			m.setPath(p);
			m.setSelected(true);
			attached.add(m);
		}
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AllPicBrowserActivity.class);
		intent.putExtra(AllPicBrowserActivity.EXTRA_FROM, AllPicBrowserActivity.FROM_PREVIEW);
		// The pager opens at position 1, the second attached photo, so the title reads 2/2.
		intent.putExtra(AllPicBrowserActivity.EXTRA_PREVIEW_POS, 1);
		intent.putParcelableArrayListExtra("key_selected_path", attached);
		final AllPicBrowserActivity picker = Robolectric.buildActivity(AllPicBrowserActivity.class, intent).setup().get();
		waitUntil(() -> picker.findViewById(R.id.cb_picture_preview_select) != null);
		assertEquals("2/2", text(picker, R.id.tv_picture_preview_title));
		assertTrue(((CheckBox) picker.findViewById(R.id.cb_picture_preview_select)).isChecked());
		// The box starts checked because the attached beans are marked selected, so this click
		// unselects the photo on show.
		picker.findViewById(R.id.cb_picture_preview_select).performClick(); // drop 2.jpg
		picker.findViewById(R.id.btn_use).performClick();
		ArrayList<MediaBean> kept = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("key_selected_path");
		assertEquals(1, kept.size());
		assertEquals("/x/1.jpg", kept.get(0).getPath());
	}

	@Test
	public void aLocalVideoIsPicked() throws Exception {
		File v = new File(dcim, "clip.mp4");
		dcim.mkdirs();
		// A tiny file is written so the path in the video row exists.
		java.nio.file.Files.write(v.toPath(), new byte[] { 0, 0, 0, 24 });
		// A duration of 12400 ms is shown as 00:12 and becomes videotime 12, with the fraction of
		// a second dropped.
		FakeMedia.videos.add(new Object[] { 7, v.getAbsolutePath(), 4, 12400L, 5000L, 640, 480 });
		final AllVideoBrowserActivity browser = Robolectric.buildActivity(AllVideoBrowserActivity.class).setup().get();
		final GridView g = (GridView) browser.findViewById(R.id.gv_video_browser);
		waitUntil(() -> g.getChildCount() == 1);
		assertEquals("00:12", ((TextView) g.getChildAt(0).findViewById(R.id.tv_video_duration)).getText().toString());
		g.performItemClick(g.getChildAt(0), 0, 0);
		// The browser may finish after the click has returned, so the test waits for it.
		waitUntil(browser::isFinishing);
		ArrayList<MediaBean> chosen = shadowOf(browser).getResultIntent().getParcelableArrayListExtra("key_selected_path");
		assertEquals(1, chosen.size());
		assertEquals(MediaBean.TYPE_VIDEO, chosen.get(0).itype);
		assertEquals(v.getAbsolutePath(), chosen.get(0).getPath());
		assertEquals(v.getAbsolutePath(), chosen.get(0).filepath);
		assertEquals(12, chosen.get(0).videotime);
	}

	@Test
	public void noVideosShowsTheEmptyState() {
		final AllVideoBrowserActivity browser = Robolectric.buildActivity(AllVideoBrowserActivity.class).setup().get();
		// With no video rows, the empty view becomes visible and the grid is hidden.
		waitUntil(() -> browser.findViewById(com.seldevan.base.R.id.content_empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, browser.findViewById(R.id.gv_video_browser).getVisibility());
	}

	@Test
	public void aFeedsPhotosAreShownFullScreen() {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("http://127.0.0.1:1/a.jpg");
		urls.add("http://127.0.0.1:1/b.jpg");
		urls.add("http://127.0.0.1:1/c.jpg");
		// Starting at index 1 of three shows 2/3, because the counter counts from one while the
		// pager counts from zero.
		ImageDetailViewerActivity.start(org.robolectric.RuntimeEnvironment.getApplication(), urls, 1);
		Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ImageDetailViewerActivity viewer = Robolectric.buildActivity(ImageDetailViewerActivity.class, started).setup().get();
		assertEquals("2/3", text(viewer, R.id.image_detail_index));
		HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.image_detail_pager);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals("3/3", text(viewer, R.id.image_detail_index));
	}

	/**
	 * Feeds announced through FeedsEvent while this test object is registered.
	 */
	private final List<com.bellarix.UI.server.bean.feeds.Feeds> posted = new ArrayList<com.bellarix.UI.server.bean.feeds.Feeds>();

	/**
	 * EventBus calls this on the main thread; events whose feed has no guid yet are ignored.
	 */
	public void onEventMainThread(com.bellarix.UI.event.FeedsEvent e) {
		if (!android.text.TextUtils.isEmpty(e.feeds.guid))
			posted.add(e.feeds);
	}

	@Test
	public void photosPickedFromTheBabysPageArePostedAtOnce() {
		org.junit.Assert.assertNull(login("13800000001", "123456"));
		assertTrue(com.seldevan.base.server.UserService.selectDefaultBaobao()); // as MainActivity does
		// TaskManager's static Wi-Fi flag is set to true before anything is posted.
		com.seldevan.base.server.task.TaskManager.wifiConnected = true;
		de.greenrobot.event.EventBus.getDefault().register(this);
		try {
			Activity home = Robolectric.buildActivity(Activity.class).setup().get();
			// Started with this PostToParam, the picker shows no camera cell, a publish button and
			// a limit of 50, as the checks below confirm.
			AllPicBrowserActivity.startPicker(home,
					new com.bellarix.UI.server.bean.feeds.PostToParam(1, com.seldevan.base.server.UserService.getActiveBaobao(), 3));
			Intent started = shadowOf(home).getNextStartedActivity();
			final AllPicBrowserActivity picker = Robolectric.buildActivity(AllPicBrowserActivity.class, started).setup().get();
			waitUntil(() -> grid(picker).getChildCount() == 3); // no camera cell here
			assertEquals("发布", ((TextView) picker.findViewById(R.id.btn_all_pic_use)).getText().toString());
			check(picker, 0);
			check(picker, 2);
			assertEquals("2/50", text(picker, R.id.tv_all_pic_count));
			picker.findViewById(R.id.btn_all_pic_use).performClick();
			assertTrue(picker.isFinishing());
			// Publishing finishes the picker at once; the wait ends when a FeedsEvent arrives with
			// a guid.
			waitUntil(() -> !posted.isEmpty());
		} finally {
			// Unregistering in finally keeps this object from getting events after the test, even
			// if a wait fails.
			de.greenrobot.event.EventBus.getDefault().unregister(this);
		}
		com.google.gson.JsonObject feed = server.feed(posted.get(0).guid);
		// The stored feed must have ispl 1 and both photos as attachments.
		assertEquals(1, feed.get("ispl").getAsInt());
		assertEquals(2, feed.getAsJsonArray("attachinfo").size());
	}

	@Test
	public void thePostPageOpensThePickerAndShowsWhatWasChosen() {
		org.junit.Assert.assertNull(login("13800000001", "123456"));
		assertTrue(com.seldevan.base.server.UserService.selectDefaultBaobao());
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		com.bellarix.UI.ui.feeds.FeedsPostActivity.startForPostTo(home,
				new com.bellarix.UI.server.bean.feeds.PostToParam(1, com.seldevan.base.server.UserService.getActiveBaobao(), 0));
		Intent started = shadowOf(home).getNextStartedActivity();
		com.bellarix.UI.ui.feeds.FeedsPostActivity post = Robolectric.buildActivity(com.bellarix.UI.ui.feeds.FeedsPostActivity.class, started).setup().get();
		// Started with these arguments, the post page at once opens the photo picker for a result.
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(AllPicBrowserActivity.class.getName(), pick.intent.getComponent().getClassName());
		final AllPicBrowserActivity picker = Robolectric.buildActivity(AllPicBrowserActivity.class, pick.intent).setup().get();
		waitUntil(() -> grid(picker).getChildCount() == 4);
		check(picker, 1);
		check(picker, 3);
		picker.findViewById(R.id.btn_all_pic_use).performClick();
		shadowOf(post).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		GridView media = (GridView) post.findViewById(R.id.image_selected);
		assertEquals(3, media.getAdapter().getCount()); // two photos and the add button
	}

	@Test
	public void thePostPageOpensTheVideoPicker() throws Exception {
		File v = new File(dcim, "clip.mp4");
		dcim.mkdirs();
		java.nio.file.Files.write(v.toPath(), new byte[] { 0, 0, 0, 24 });
		FakeMedia.videos.add(new Object[] { 7, v.getAbsolutePath(), 4, 31000L, 5000L, 640, 480 });
		org.junit.Assert.assertNull(login("13800000001", "123456"));
		assertTrue(com.seldevan.base.server.UserService.selectDefaultBaobao());
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		com.bellarix.UI.ui.feeds.FeedsPostActivity.startForPostTo(home,
				new com.bellarix.UI.server.bean.feeds.PostToParam(1, com.seldevan.base.server.UserService.getActiveBaobao(), 1));
		Intent started = shadowOf(home).getNextStartedActivity();
		com.bellarix.UI.ui.feeds.FeedsPostActivity post = Robolectric.buildActivity(com.bellarix.UI.ui.feeds.FeedsPostActivity.class, started).setup().get();
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		// With a last argument of 1, the post page opens the video browser instead of the photo
		// picker.
		assertEquals(AllVideoBrowserActivity.class.getName(), pick.intent.getComponent().getClassName());
		final AllVideoBrowserActivity browser = Robolectric.buildActivity(AllVideoBrowserActivity.class, pick.intent).setup().get();
		final GridView g = (GridView) browser.findViewById(R.id.gv_video_browser);
		waitUntil(() -> g.getChildCount() == 1);
		g.performItemClick(g.getChildAt(0), 0, 0);
		waitUntil(browser::isFinishing);
		shadowOf(post).receiveResult(pick.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		GridView media = (GridView) post.findViewById(R.id.image_selected);
		assertEquals(1, media.getAdapter().getCount()); // one video, no add button
		// The post time shown is the video's modified time, 5000, formatted by TimeUtil.
		assertEquals(com.seldevan.base.util.TimeUtil.formatTime(5000L), text(post, R.id.post_when)); // the video's date
	}
}
