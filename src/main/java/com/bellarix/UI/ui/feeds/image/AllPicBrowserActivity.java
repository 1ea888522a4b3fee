/*
 * Hosts a photo picker that reads images from the device media store, groups them into folder
 * albums, and swaps fragments in one container for the grid, the album list and a full-screen
 * preview. Launch extras set the mode, selection limit, original-quality flag and recipient. The
 * fragments read shared state, such as the selected list and the original flag, back through the
 * PickerConfig methods. Depending on mode, confirming a selection either returns it to the caller
 * as a result or saves it as a feed draft for the recipient, sometimes after a mobile-data
 * warning. A camera capture or external preview can also append one photo and return at once.
 */
package com.bellarix.UI.ui.feeds.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.BitmapUtils;
import com.seldevan.base.util.CameraHelper;
import com.seldevan.base.util.FileUtils;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPicBrowserActivity extends BaseFragmentActivity implements CameraHelper.Callback, AllPicFragment.PickerConfig, AllPicFragment.CameraAlbumListener, AllPicFragment.PicItemListener {


	/**
	 * Request code for camera capture; onActivityResult uses it to tell capture results from
	 * preview results and to reset the camera helper on cancel.
	 */
	private static final int REQUEST_CAPTURE = 1001;

	private static final String LOG_TAG = "pic";

	/**
	 * Request code for PicturePreviewActivity, started by openPreviewFor; only results carrying
	 * action 1 are acted on.
	 */
	private static final int REQUEST_PREVIEW = 1003;

	/**
	 * Launch mode values read from EXTRA_FROM; browse is the default when the extra is absent, and
	 * it is the only mode that restores camera state.
	 */
	public static final int FROM_BROWSE = 0;

	/**
	 * Post and share modes need a valid PostToParam and end by saving a feed draft instead of
	 * returning a result.
	 */
	public static final int FROM_POST = 1;

	/**
	 * Preview mode skips album loading and opens straight into PreviewFragment over the passed
	 * selection.
	 */
	public static final int FROM_PREVIEW = 2;

	public static final int FROM_SHARE = 4;

	public static final String EXTRA_FROM = "com.bellarix.UI.ui.feeds.image.from";

	public static final String EXTRA_MAX = "com.bellarix.UI.ui.feeds.image.max";

	/**
	 * Key for the selected list; it carries MediaBean parcelables in browse and preview results,
	 * but plain path strings for any unrecognised mode.
	 */
	public static final String EXTRA_SELECTED_PATH = "key_selected_path";

	public static final String EXTRA_ORIGINAL = "com.bellarix.UI.ui.feeds.image_original";

	public static final String EXTRA_PREVIEW_POS = "com.bellarix.UI.ui.feeds.image.preview_pos";

	public static final String EXTRA_POST_TO = "com.bellarix.UI.ui.feeds.image.postto";

	/**
	 * Read from the saved bundle in browse mode and written back in onSaveInstanceState when
	 * non-null.
	 */
	private String savedPath;

	private AllPicFragment allPicFragment;

	/**
	 * Every image the media query kept, newest modified first; onMediaLoaded clears and refills it
	 * in place.
	 */
	private ArrayList<MediaBean> allMedia = new ArrayList<MediaBean>();

	/**
	 * Folder albums sorted newest first, with the All album inserted at index 0 after loading;
	 * album-list and grid click positions index straight into it.
	 */
	private ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();

	/**
	 * Created by openCamera, or by onRestoreInstanceState in browse mode; when null, a capture
	 * result is read from the savepath extra instead.
	 */
	private CameraHelper cameraHelper;

	public int mode;

	/**
	 * Selection limit from EXTRA_MAX, defaulting to 9; preview mode forces 9, and both start
	 * helpers pass 50.
	 */
	public int maxCount;

	/**
	 * Selection shared with the fragments through getSelectedMedias; clearSelected sets it to null
	 * after a result or draft, and getSelectedMedias recreates it empty on next access.
	 */
	public ArrayList<MediaBean> selectedMedia;

	public boolean isOriginal = false;

	public boolean isSubmitting = false;

	public PostToParam postToParam;

	/**
	 * 带发送功能
	 * 
	 * @param context
	 * @param postTo
	 *            发送的收件人
	 */
	public static void startPicker(Context context, PostToParam postTo) {
		// Opens in post mode with a limit of 50 and original quality off; onCreate shows a toast
		// and finishes if postTo is missing or invalid.
		Intent intent = new Intent(context, AllPicBrowserActivity.class);
		intent.putExtra(EXTRA_FROM, FROM_POST);
		intent.putExtra(EXTRA_MAX, 50);
		intent.putExtra(EXTRA_ORIGINAL, false);
		intent.putExtra(EXTRA_POST_TO, postTo);
		context.startActivity(intent);
	}

	/**
	 * 带发送功能
	 * 
	 * @param context
	 * @param postTo
	 *            发送的收件人
	 */
	public static void startShare(Context context, PostToParam postTo) {
		// Same as startPicker but in share mode and with no launch animation; an invalid postTo
		// finishes the screen without a toast.
		Intent intent = new Intent(context, AllPicBrowserActivity.class);
		intent.putExtra(EXTRA_FROM, FROM_SHARE);
		intent.putExtra(EXTRA_MAX, 50);
		intent.putExtra(EXTRA_ORIGINAL, false);
		intent.putExtra(EXTRA_POST_TO, postTo);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_pic_browser);

		// Reset before reading extras, so post and share modes, which never read EXTRA_ORIGINAL,
		// start with original quality off.
		isOriginal = false;

		Intent intent = getIntent();
		if (intent != null) {
			// 选择图片来源
			mode = intent.getIntExtra(EXTRA_FROM, FROM_BROWSE);
			maxCount = intent.getIntExtra(EXTRA_MAX, 9);
			if (mode == FROM_BROWSE) {
				isOriginal = intent.getBooleanExtra(EXTRA_ORIGINAL, false);
				if (bundle != null) {
					// A saved path is only read back in browse mode, matching where
					// onRestoreInstanceState rebuilds the camera helper.
					this.savedPath = bundle.getString("path");
				}
			} else if (mode == FROM_PREVIEW) {
				maxCount = 9;
				selectedMedia = intent.getParcelableArrayListExtra(EXTRA_SELECTED_PATH); // 选择图片结果
				// A missing extra falls back to an empty selection.
				if (selectedMedia == null) {
					selectedMedia = new ArrayList<MediaBean>();
				}
				int previewPos = intent.getIntExtra(EXTRA_PREVIEW_POS, 0); // 初始页码
				isOriginal = intent.getBooleanExtra(EXTRA_ORIGINAL, false);
				PreviewFragment fragment = PreviewFragment.newInstance(null);
				fragment.setListener(this);
				fragment.setStartPosition(previewPos);
				fragment.setShowCount(true);
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_pic_browser_content, fragment).commit();

				// Returning here leaves allPicFragment unset and skips album loading, so preview
				// mode works only from the passed selection.
				return;
			}

			// Read for every mode except preview; browse mode does not check it.
			postToParam = (PostToParam) intent.getSerializableExtra(EXTRA_POST_TO);
			if (FROM_POST == mode && (postToParam == null || !postToParam.isValid())) {
				ToastHelper.makeText(this, R.string.post_to_select).show();
				finish();
			}
			if (FROM_SHARE == mode && (postToParam == null || !postToParam.isValid())) {
				finish();
			}
		}

		// Every grid-based mode starts with an empty selection; a selection passed in the intent
		// is only used in preview mode.
		selectedMedia = new ArrayList<MediaBean>();

		// Looking up by tag reuses the fragment the system restores after recreation, instead of
		// adding a second copy.
		allPicFragment = (AllPicFragment) getSupportFragmentManager().findFragmentByTag("all_pic");
		if (allPicFragment == null) {
			allPicFragment = AllPicFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_pic_browser_content, allPicFragment, "all_pic").commit();
		}
		allPicFragment.setPickerConfig(this);
		allPicFragment.setPicItemListener(this);

		// Media loads asynchronously; the grid gets its first album in onMediaLoaded.
		loadAlbums();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results go to the superclass; a canceled capture also resets the
		// camera helper.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			if (REQUEST_CAPTURE == requestCode && cameraHelper != null)
				cameraHelper.reset();
			return;
		}

		if (requestCode == REQUEST_CAPTURE) {
			// 拍照成功
			if (cameraHelper != null) {
				// The scan broadcast makes the new photo visible to the media store before the
				// helper handles the result.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraHelper.getOutputFile())));
				cameraHelper.onActivityResult(requestCode, resultCode, data);
			} else {
				// Without a helper, the capture result must name the saved file in the savepath
				// extra; an empty value leaves the picker open.
				String picPath = data.getStringExtra("savepath");
				if (!TextUtils.isEmpty(picPath)) {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(picPath))));
					Intent intent = new Intent();
					ArrayList<MediaBean> list = new ArrayList<MediaBean>();
					list.addAll(selectedMedia);
					MediaBean mediaBean = new MediaBean();
					mediaBean.setPath(picPath);
					mediaBean.setSelected(true);
					// Stored in seconds to match the media store DATE_MODIFIED values used
					// elsewhere, e.g. 5500 ms becomes 5.
					mediaBean.setModified(System.currentTimeMillis() / 1000);
					list.add(mediaBean);
					// The result is the existing selection with the new photo appended last, and
					// the picker closes.
					intent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, list);
					intent.putExtra(EXTRA_ORIGINAL, isOriginal);
					setResult(Activity.RESULT_OK, intent);
					clearSelected();
					finish();
				}
			}
		} else if (requestCode == REQUEST_PREVIEW && data != null) {
			int action = data.getIntExtra("action", -1);
			// Any action other than 1, including the -1 default when absent, keeps the picker open
			// with no change.
			if (action != 1) {
				return;
			}
			// Handled like a capture: the previewed file is appended to the current selection and
			// returned.
			String picPath = data.getStringExtra("path");

			Intent intent = new Intent();
			ArrayList<MediaBean> list = new ArrayList<MediaBean>();
			list.addAll(selectedMedia);
			MediaBean mediaBean = new MediaBean();
			mediaBean.setPath(picPath);
			mediaBean.setSelected(true);
			mediaBean.setModified(System.currentTimeMillis() / 1000);
			list.add(mediaBean);
			intent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, list);
			intent.putExtra(EXTRA_ORIGINAL, isOriginal);
			setResult(Activity.RESULT_OK, intent);
			clearSelected();
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCameraClick() {
		openCamera();
	}

	@Override
	public void onAlbumClick() {
		showAlbumList();
	}

	@Override
	public void onItemClick(View view, int position, int index) {
		PreviewFragment fragment = PreviewFragment.newInstance(null);
		fragment.setListener(this);
		if (mode == FROM_BROWSE) {
			fragment.setStartPosition(index - 1);
		} else {
			fragment.setStartPosition(index);
		}
		fragment.loadAlbum(albums.get(position));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Added to the back stack so Back returns from the preview to the grid with the reverse
		// slide animations.
		transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		transaction.replace(R.id.fl_pic_browser_content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onPreviewAllClick() {
		// An empty selection shows a toast and opens nothing.
		if (selectedMedia == null || selectedMedia.size() == 0) {
			Toast.makeText(this, R.string.image_select_nothing, Toast.LENGTH_SHORT).show();
			return;
		}

		// Unlike onItemClick, no album is loaded, and the count display is turned on as in preview
		// mode.
		PreviewFragment fragment = PreviewFragment.newInstance(null);
		fragment.setListener(this);
		fragment.setStartPosition(0);
		fragment.setShowCount(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		transaction.replace(R.id.fl_pic_browser_content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the browse-mode path and the camera helper's state, so a capture can still be
		// handled if the activity is recreated while the camera is open.
		if (this.savedPath != null)
			outState.putString("path", this.savedPath);
		if (cameraHelper != null) {
			cameraHelper.saveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already set mode from the intent by the time this runs, so only browse mode
		// gets a helper rebuilt from the bundle.
		if (mode == FROM_BROWSE) {
			cameraHelper = new CameraHelper(this, REQUEST_CAPTURE, this);
			cameraHelper.restoreState(savedInstanceState);
		}
	}

	private void loadAlbums() {
		new AlbumLoadTask().execute();
	}

	private void clearSelected() {
		// Clears and then drops the list; getSelectedMedias recreates an empty one if asked again
		// before the activity finishes.
		selectedMedia.clear();
		selectedMedia = null;
	}

	private void selectAlbum(AlbumBean album, int position) {
		// Pops the album list off the back stack first, so the grid is showing again when it
		// switches album.
		getSupportFragmentManager().popBackStack();
		allPicFragment.showAlbum(album, position);
	}

	private void showAlbumList() {
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		AlbumFragment albumListFragment = AlbumFragment.newInstance(null);
		albumListFragment.setOnAlbumSelectedListener(new AlbumFragment.OnAlbumSelectedListener() {

			@Override
			public void onAlbumSelected(int position) {
				Log.d(LOG_TAG, "onAlbumItemClick position = " + position + "  total size = " + albums.size());
				// Positions include the All album at 0, so they index albums directly;
				// out-of-range positions are ignored.
				if (albums != null && position < albums.size()) {
					AlbumBean album = albums.get(position);
					selectAlbum(album, position);
				}
			}
		});
		albumListFragment.setAlbums(albums);
		beginTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		beginTransaction.replace(R.id.fl_pic_browser_content, albumListFragment);
		beginTransaction.addToBackStack(null);
		beginTransaction.commit();
	}

	/**
	 * Queries the media store off the UI thread, rebuilds the album list as a side effect and
	 * hands the image list to onMediaLoaded on the UI thread.
	 */
	class AlbumLoadTask extends AsyncTask<Void, Void, List<MediaBean>> {

		/**
		 * 运行在UI线程中，在调用doInBackground()之前执行
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		 */
		@Override
		protected List<MediaBean> doInBackground(Void... params) {
			return loadMedia(params);
		}

		/**
		 * 运行在ui线程中，在doInBackground()执行完毕后执行
		 */
		@Override
		protected void onPostExecute(List<MediaBean> result) {
			onMediaLoaded(result);
		}

		protected List<MediaBean> loadMedia(Void... params) {
			ArrayList<MediaBean> imgList = new ArrayList<MediaBean>();
			Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = getContentResolver();
			Cursor cursor = null;
			HashMap<Integer, MediaBean> map = new HashMap<Integer, MediaBean>();
			Map<String, AlbumBean> bucketMap = new HashMap<String, AlbumBean>();
			try {
				// Keeps five image MIME types sorted newest modified first, so the first image
				// seen in each folder becomes that folder's cover.
				cursor = cr.query(
						imgUri,
						null,
						MediaStore.Images.Media.MIME_TYPE + " in ( ?,?,?,?,? ) ",
						new String[] { "image/jpeg", "image/png", "image/jpg", "image/x-ms-bmp",
								"image/vnd.wap.wbmp" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				// A null cursor or a cancelled task returns null, which onMediaLoaded treats as an
				// empty list; albums are not rebuilt in either case.
				if (cursor == null) {
					return null;
				}
				while (cursor.moveToNext()) {
					if (isCancelled()) {
						return null;
					}
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
					long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
					long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
					int imgId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					int imgSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

					// Rows without a path or with a size of zero are skipped.
					if (!TextUtils.isEmpty(path) && imgSize > 0) {

						MediaBean img = new MediaBean();
						img.setImageId(imgId);
						img.setSize(imgSize);
						img.setModified(dateModified);
						img.setPath(path);
						img.setParentPath(new File(path).getParent());
						// Images are grouped by parent directory; the first image becomes the
						// cover, and the folder's last path segment becomes the name, e.g.
						// /sdcard/DCIM/Camera gives Camera.
						if (!bucketMap.containsKey(img.getParentPath())) {
							AlbumBean bukect = new AlbumBean();
							ArrayList<MediaBean> covers = new ArrayList<MediaBean>();
							covers.add(img);
							bukect.setPath(TextUtils.isEmpty(img.getThumbnailPath()) ? img.getPath() : img.getThumbnailPath());
							bukect.setName(img.getParentPath().substring(img.getParentPath().lastIndexOf("/") + 1,
									img.getParentPath().length()));
							bukect.setMedias(covers);
							bukect.setDate(img.getModified());
							bucketMap.put(img.getParentPath(), bukect);
						} else {
							AlbumBean bukect = bucketMap.get(img.getParentPath());
							// An album's date is the newest modified time among its images, which
							// is what sortAlbums orders by.
							bukect.setDate(Math.max(bukect.getDate(), img.getModified()));
							bukect.getMedias().add(img);
						}
						imgList.add(img);
						map.put(imgId, img);
					}
				}
			} finally {
				// Runs on every path, including the early returns inside the loop.
				if (cursor != null) {
					cursor.close();
				}
			}

			// Replaces the activity's album list from the background thread; onMediaLoaded later
			// prepends the All album to this new list.
			albums = buildAlbums(bucketMap);
			sortAlbums(albums);

			return imgList;
		}

		private ArrayList buildAlbums(Map<String, AlbumBean> bucketMap) {
			if (bucketMap != null) {
				ArrayList list = new ArrayList<AlbumBean>();
				// HashMap order is unspecified, so the list only has a meaningful order after
				// sortAlbums.
				for (String key : bucketMap.keySet()) {
					AlbumBean bukect = bucketMap.get(key);
					list.add(bukect);
				}
				return list;
			}
			return null;
		}

		private void sortAlbums(ArrayList<AlbumBean> albums) {
			if (albums != null) {
				// Descending by date, e.g. dates 30, 90 and 60 sort to 90, 60, 30; comparing
				// explicitly avoids casting a long difference to int.
				Collections.sort(albums, new Comparator<AlbumBean>() {

					@Override
					public int compare(AlbumBean lhs, AlbumBean rhs) {
						if (lhs.getDate() > rhs.getDate()) {
							return -1;
						} else if (lhs.getDate() < rhs.getDate()) {
							return 1;
						} else {
							return 0;
						}
					}

				});
			}
		}

		/**
		 * 多媒体加载完成
		 */
		protected void onMediaLoaded(List<MediaBean> mediaList) {
			super.onPostExecute(mediaList);
			// A null result from a failed or cancelled query becomes an empty All album instead of
			// an error.
			if (mediaList == null) {
				mediaList = new ArrayList<MediaBean>();
			}
			allMedia.clear();
			allMedia.addAll(mediaList);

			// The cover is the newest image's thumbnail, falling back to its path, or an empty
			// string when there are no images.
			String coverPath = allMedia.size() > 0 ? (TextUtils.isEmpty(allMedia.get(0).getThumbnailPath()) ? allMedia.get(0)
					.getPath() : allMedia.get(0).getThumbnailPath()) : "";
			AlbumBean bucket = new AlbumBean();
			bucket.setMedias(allMedia);
			bucket.setName(getString(R.string.images_all));
			bucket.setPath(coverPath);
			// Inserted at 0 after sorting, so All always leads the album list.
			albums.add(0, bucket);

			// The grid opens on the All album at position 0.
			allPicFragment.showAlbum(bucket, 0);
		}

	}

	@Override
	public void onUseClick(boolean isOriginal) {
		submit(isOriginal);
	}

	/**
	 * 选择图片返回结果
	 */
	private void submit(boolean isOriginal) {

		if (selectedMedia == null || selectedMedia.size() == 0) {
			Toast.makeText(this, R.string.image_select_nothing, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent();
		// Browse and preview return a copy of the selection and the original flag to the caller.
		if (mode == FROM_BROWSE || FROM_PREVIEW == mode) {
			ArrayList<MediaBean> list = new ArrayList<MediaBean>();
			list.addAll(selectedMedia);
			intent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, list);
			intent.putExtra(EXTRA_ORIGINAL, isOriginal);

		} else if (FROM_POST == mode || FROM_SHARE == mode) {

			// The warning shows only when the preference asks for it and the device has mobile
			// data but no wifi; otherwise the draft is saved at once.
			if (selectedMedia != null && selectedMedia.size() > 0 && AppPreferences.getInstance().shouldWarnNoWifi()
					&& (!TaskManager.wifiConnected && TaskManager.mobileConnected)) {

				showNetworkWarning();

				return;
			}

			publishFeeds();

			return;

		} else {
			// Any other mode returns plain paths under the same key.
			ArrayList<String> paths = new ArrayList<String>();
			for (MediaBean file : selectedMedia) {
				paths.add(file.getPath());
			}

			intent.putStringArrayListExtra(EXTRA_SELECTED_PATH, paths);
		}

		setResult(RESULT_OK, intent);
		clearSelected();
		finish();
	}

	private CommonAlertDialog alertDialog;

	private void showNetworkWarning() {
		// The dialog is built once and reused; each show also calls incrementWarnNoWifi.
		if (null == alertDialog) {
			alertDialog = new CommonAlertDialog(this);
			alertDialog.setTitle(R.string.alter_title_tip);
			alertDialog.setCancelable(true);

			// The negative button dismisses the dialog and continues publishing over mobile data.
			alertDialog.setNegativeButton(getString(R.string.post_nofiwi_continue), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

					publishFeeds();
				}
			});

			alertDialog.setMessage(R.string.post_nofiwi_hint);

			// The positive button opens the settings screen, leaving the selection and the picker
			// in place.
			alertDialog.setPositiveButton(getString(R.string.post_nofiwi_break), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

					SetActivity.start(AllPicBrowserActivity.this);
				}
			});
		}
		alertDialog.show();

		AppPreferences.getInstance().incrementWarnNoWifi();
	}

	private void publishFeeds() {

		// Returns silently on an empty selection, which covers the dialog path as well as submit.
		if (selectedMedia == null || selectedMedia.size() == 0) {
			return;
		}

		// graphtime is the newest modified time among the selected images, e.g. 100, 250 and 180
		// give 250; it stays 0 only if every value is 0 or less.
		long graphMax = 0;
		for (MediaBean m : selectedMedia) {
			graphMax = Math.max(graphMax, m.getModified());
		}

		Feeds feeds = new Feeds();
		feeds.ispl = 1;
		feeds.graphtime = graphMax;
		feeds.attachinfo = new ArrayList<MediaBean>();
		feeds.attachinfo.addAll(selectedMedia);
		feeds.isUseOriginal = isOriginal;
		// Recipient fields come from postToParam, which onCreate checks in post and share modes.
		feeds.baobaouid = postToParam.baobaouid;
		feeds.classuid = postToParam.classuid;
		feeds.schoolid = postToParam.schoolid;
		feeds.dtype = postToParam.dtype;

		// The draft is saved and the picker closes without setting a result.
		FeedsService.saveDraft(feeds);

		clearSelected();
		finish();
	}

	private void openCamera() {
		// A new helper is made on each call, asking for 720 by 1280; its result arrives through
		// onActivityResult with REQUEST_CAPTURE.
		cameraHelper = new CameraHelper(this, REQUEST_CAPTURE, this);
		cameraHelper.setWidth(720);
		cameraHelper.setHeight(1280);
		cameraHelper.capture();
	}

	/** 自定义部分 */
	@Override
	public int getSourceType() {
		return mode;
	}

	@Override
	public int getMaxSelectable() {
		return maxCount;
	}

	@Override
	public ArrayList<MediaBean> getSelectedMedias() {
		// Recreates an empty list after clearSelected, so callers never get null.
		if (selectedMedia == null)
			selectedMedia = new ArrayList<MediaBean>();
		return selectedMedia;
	}

	@Override
	public boolean isOriginal() {
		return isOriginal;
	}

	@Override
	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	@Override
	public void openPreviewFor(File file) {
		// Opens PicturePreviewActivity for one file with from set to 1; onActivityResult appends
		// the file if the preview returns action 1.
		Intent i = new Intent(AllPicBrowserActivity.this, PicturePreviewActivity.class);
		i.putExtra("from", 1);
		i.putExtra("path", file.getAbsolutePath());
		startActivityForResult(i, REQUEST_PREVIEW);
	}

	/**
	 * Compresses each image to a new JPEG in the baobao cache subfolder on a background thread,
	 * and reports start, result and cancel to the listener on the UI thread.
	 */
	static class CompressTask extends AsyncTask<ArrayList<MediaBean>, Integer, ArrayList<String>> {
		private Context context;
		private CompressCallback listener = null;

		/**
		 * The context is held for the task's life to locate the cache directory.
		 */
		CompressTask(Context context) {
			this.context = context;
		}

		public void setListener(CompressCallback listener) {
			this.listener = listener;
		}

		@Override
		protected ArrayList<String> doInBackground(ArrayList<MediaBean>... params) {
			return compressAll(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The listener must be set before execute to receive this start call.
			if (listener != null) {
				listener.onCompressStart();
			}
		}

		protected ArrayList<String> compressAll(ArrayList<MediaBean>... photos) {
			ArrayList<MediaBean> photosList = null;
			// Only the first list argument is used; a missing or empty list yields null rather
			// than an empty result.
			if (photos.length > 0) {
				photosList = photos[0];
			}
			if (photosList == null || photosList.isEmpty())
				return null;

			ArrayList<String> list = new ArrayList<String>();
			// The output keeps input order, with one path per image.
			for (MediaBean photo : photosList) {

				String srcPath = photo.getPath();
				srcPath = compressPath(srcPath);
				list.add(srcPath);
			}
			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (listener != null) {
				listener.onCompressCancel();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			deliverResult(result);
		}

		protected void deliverResult(ArrayList<String> result) {
			// Runs on the UI thread through onPostExecute; the result is null for empty input.
			super.onPostExecute(result);
			Log.d(LOG_TAG, "CompressTask onPostExecurte  ");
			if (listener != null) {
				listener.onCompressDone(result);
			}
		}

		private String compressPath(String srcPath) {
			File pictureFile = FileUtils.getCacheSubDir(context, "baobao");

			File tempFile = new File(pictureFile, FileUtils.newMsgFileName(".jpg"));
			// Each call gets a fresh file name; if saving fails, the source path goes into the
			// result instead, so the list never shortens.
			if (BitmapUtils.saveCompressedPhoto(srcPath, tempFile))
				return tempFile.getAbsolutePath();

			// 压缩失败，使用原始图片
			return srcPath;
		}

		/**
		 * 通知压缩开始、完成或取消的回调
		 */
		public interface CompressCallback {

			void onCompressStart();

			/**
			 * result is null when the input list was missing or empty.
			 */
			void onCompressDone(ArrayList<String> result);

			void onCompressCancel();

		}
	}
}
