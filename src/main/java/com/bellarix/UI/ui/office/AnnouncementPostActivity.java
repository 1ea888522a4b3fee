/*
 * Lets the user write an announcement with a title, body text and picked images, then posts it to
 * the announcement class whose name matches the post-to string from the launch intent. At start
 * the class list is fetched, and the activity closes if the fetch fails or no class name matches.
 * ImageGridAdapter holds the picked images plus a trailing add slot, and isPostEnabled decides
 * both whether posting is allowed and whether leaving needs a confirm dialog. With images,
 * CompressUploadTask compresses new images off the main thread, uploads them one at a time, and
 * passes an HTML image block to submitAnnouncement; without images, submitAnnouncement is called
 * directly.
 */
package com.bellarix.UI.ui.office;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.BitmapUtils;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.FileUtils;
import com.seldevan.base.util.Logger;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.AnnouncementApi;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.QiniuUploadHandler;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.feeds.QNPicInfo;
import com.bellarix.UI.server.bean.office.Announcement;
import com.bellarix.UI.server.bean.office.AnnouncementClass;
import com.bellarix.UI.server.bean.office.RspListAnnouncementClass;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.bellarix.UI.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发布文章
 */
public class AnnouncementPostActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request codes for the image browser; onActivityResult uses them to choose between appending
	 * to the selection and replacing it.
	 */
	private static final int REQUEST_PICK_IMAGE = 1003;
	private static final int REQUEST_ADD_IMAGE = 1004;
	private static final int REQUEST_PREVIEW = 1005;

	protected Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Key for the selected MediaBean list, used in intent extras and in the saved instance state.
	 */
	public static final String EXTRA_SELECTED_PATH = "key_selected_path";
	public static final String EXTRA_POST_TO = "key_post_to";

	/**
	 * Largest number of images the grid shows; once reached, the trailing add slot disappears and
	 * pickImages refuses to open the picker.
	 */
	public static final int MAX_IMAGE_COUNT = 9;

	private TextView postToView;
	private EditText contentEdit, titleEdit;

	private GridView imageGrid;
	private ImageGridAdapter imageAdapter;

	private String postTo;

	private CommonAlertDialog confirmDialog;

	/**
	 * Edge length in pixels of each grid cell, computed once in initImageGrid and shared with
	 * every cell the adapter builds.
	 */
	private int imageSize;
	private AbsListView.LayoutParams imageLayoutParams;

	/**
	 * Stays null until fetchAnnouncementClasses finds a class whose classname equals postTo;
	 * onRightClick refuses to post while it is null.
	 */
	private AnnouncementClass announcementClass;

	/**
	 * Confirm action for discarding the draft: closes the shared dialog, hides the keyboard and
	 * closes the activity.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (confirmDialog != null) {
				confirmDialog.dismiss();
			}

			hideKeyboard(contentEdit);
			AnnouncementPostActivity.this.finish();
		}

	};

	/**
	 * Grid position saved by onItemLongClick so deleteListener knows which image to remove once
	 * the user confirms.
	 */
	private int longClickPosition = 0;

	public static void start(Context context, String postTo) {
		Intent i = new Intent(context, AnnouncementPostActivity.class);
		i.putExtra(EXTRA_POST_TO, postTo);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_post);

		// After recreation, postTo comes from the saved bundle rather than the intent.
		if (savedInstanceState != null) {
			Logger.debug("AnnouncementPostActivity savedInstanceState != null");
			// selected images are restored after the grid adapter exists
			postTo = savedInstanceState.getString(EXTRA_POST_TO);
		} else {
			Logger.debug("AnnouncementPostActivity onCreate != null");
			Intent i = getIntent();
			// Without an intent there is no target class, so the activity closes before any views
			// are set up.
			if (i == null) {
				finish();
				return;
			}

			postTo = i.getStringExtra(EXTRA_POST_TO);
		}

		initActionBar();
		titleView.setText(postTo);

		initViews();
		initImageGrid();

		// Restored here rather than above because imageAdapter is only created in initImageGrid.
		if (savedInstanceState != null) {
			ArrayList<MediaBean> urls = savedInstanceState
					.getParcelableArrayList(EXTRA_SELECTED_PATH);
			if (urls != null) {
				imageAdapter.setMedia(urls);
			}
		}

		// Asynchronous; until it returns, announcementClass is null and posting is refused.
		fetchAnnouncementClasses();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Nothing worth keeping (no title, or no body and no image), so leave at once; otherwise
		// ask before discarding the draft.
		if (!isPostEnabled()) {
			hideKeyboard(contentEdit);
			AnnouncementPostActivity.this.finish();

		} else {
			showConfirmDialog(R.string.alter_post_cancel, cancelListener);
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.post_title;
	}

	@Override
	protected int getRightTextResId() {
		return R.string.post_action;
	}

	@Override
	protected void onBackClick() {
		if (!isPostEnabled()) {
			this.hideKeyboard(contentEdit);
			this.finish();

		} else {
			showConfirmDialog(R.string.alter_post_cancel, cancelListener);
		}
	}

	@Override
	protected void onRightClick(View view) {
		// Checked in order: draft content first, then whether the class lookup has finished and
		// succeeded.
		if (!isPostEnabled()) {
			ToastHelper.makeText(this,
					R.string.alter_post_announce_nothing,
					Toast.LENGTH_SHORT).show();
		} else if (announcementClass == null) {
			ToastHelper.makeText(this,
					R.string.announcementclass_error).show();
		} else {
			// Disabled to block a second submit while compression, upload and posting run.
			rightTextView.setEnabled(false);

			// getCount includes the add slot, so a count above 1 means at least one real image;
			// with 3 images and the slot the count is 4.
			if (imageAdapter.getCount() > 1) {
				ArrayList<MediaBean> list = imageAdapter.getMedia();
				new CompressUploadTask(list).execute();
			} else {
				submitAnnouncement("", null);
			}
		}
	};

	/**
	 * True while the image browser is open, so repeated grid taps cannot launch it twice;
	 * onActivityResult clears it.
	 */
	private boolean browsing = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		browsing = false;

		// A cancelled REQUEST_PICK_IMAGE closes the whole activity; other cancelled or empty
		// results leave the draft as it is.
		if (resultCode != RESULT_OK || data == null) {
			if (requestCode == REQUEST_PICK_IMAGE) {
				finish();
			}
			return;
		}

		ArrayList<MediaBean> urls;
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
		case REQUEST_ADD_IMAGE:
			// Remembers the browser's original-image choice so the next browse opens with the same
			// setting.
			originalImage = data.getBooleanExtra(
					"com.bellarix.UI.ui.feeds.image_original", false);
			urls = data.getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
			imageAdapter.addMedia(urls);
			break;

		case REQUEST_PREVIEW:
			originalImage = data.getBooleanExtra(
					"com.bellarix.UI.ui.feeds.image_original", false);
			urls = data.getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
			// The preview's returned list replaces the whole selection, unlike the pick cases
			// above, which append.
			imageAdapter = new ImageGridAdapter(this);
			imageAdapter.setMedia(urls);
			imageGrid.setAdapter(imageAdapter);
			break;

		default:
			break;
		}
	}

	private boolean originalImage = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the images and the target name so onCreate can rebuild the draft after recreation.
		if (imageAdapter.getMedia() != null) {
			outState.putParcelableArrayList(EXTRA_SELECTED_PATH,
					imageAdapter.getMedia());
		}

		outState.putString(EXTRA_POST_TO, postTo);
	}

	@Override
	public void onClick(View view) {
		// Tapping the post-to container only moves focus to the body field.
		if (!contentEdit.hasFocus()) {
			contentEdit.requestFocus();
		}
	}

	/**
	 * Posting needs a non-blank title plus either non-blank body text or at least one image (count
	 * of 2 or more, counting the add slot). As a side effect it enables or disables the post
	 * button to match.
	 */
	private boolean isPostEnabled() {
		boolean enabled = true;

		if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
			enabled = false;
		} else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
				&& imageAdapter.getCount() < 2) {
			enabled = false;
		}

		rightTextView.setEnabled(enabled);
		return enabled;
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.announce_content);
		// While a gesture is on the field, the parent is asked not to intercept touches, and the
		// request is released on ACTION_UP; returning false lets the EditText still handle the
		// event.
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

		titleEdit = (EditText) findViewById(R.id.announce_title);
		titleEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

		postToView = (TextView) findViewById(R.id.post_to);
		// Users with the parent role get no way to change the target: the guide is hidden and the
		// container gets no click listener.
		if (UserService.getRole() == UserInfo.GROUP_PARENT) {
			findViewById(R.id.post_to_guide).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.post_to_container).setOnClickListener(this);
		}

		refreshPostTo();
	}

	private void initImageGrid() {
		int screenWidth = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		float density = getResources().getDisplayMetrics().density;
		// Four columns share the width left after 64dp of margins; at 1080px wide and density 3
		// this gives (1080 - 192) / 4 = 222px.
		this.imageSize = (int) ((screenWidth - 64.0f * density) / 4.0f);
		this.imageLayoutParams = new AbsListView.LayoutParams(imageSize,
				imageSize);

		imageGrid = (GridView) findViewById(R.id.image_selected);
		imageGrid.setColumnWidth(imageSize);
		imageAdapter = new ImageGridAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(this);
		imageGrid.setOnItemLongClickListener(this);
	}

	private void refreshPostTo() {
		postToView.setText(postTo);
	}

	/**
	 * A single dialog is built once and reused. The title and No button are set only the first
	 * time, while the message and Yes action are replaced on each call, so one dialog serves both
	 * discard and delete-image.
	 */
	private void showConfirmDialog(int id, View.OnClickListener positiveListener) {
		if (confirmDialog == null) {
			confirmDialog = new CommonAlertDialog(AnnouncementPostActivity.this);
			confirmDialog.setTitle(R.string.alter_title_tip);
			confirmDialog.setCancelable(false);
			confirmDialog.setNegativeButton(getString(android.R.string.no),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}

					});
		}

		confirmDialog.setMessage(id);
		confirmDialog.setPositiveButton(getString(android.R.string.yes),
				positiveListener);
		confirmDialog.show();
	}

	/**
	 * Yes action for removing an image: removes the item at longClickPosition, then closes the
	 * dialog.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (confirmDialog != null) {
				if (imageAdapter != null) {
					imageAdapter.removeMedia(longClickPosition);
				}
				confirmDialog.dismiss();
			}
		}

	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Tag 1 marks the add slot, which cannot be deleted; returning false leaves the long press
		// unhandled.
		if (((Integer) view.getTag()) == 1) {
			return false;

		} else {
			longClickPosition = position;
			showConfirmDialog(R.string.alter_cancel_pic, deleteListener);
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!browsing) {
			// Tapping the add slot opens the picker to append images; tapping an image opens the
			// browser in preview mode at that position with a copy of the current list.
			if (((Integer) view.getTag()) == 1) {
				pickImages(REQUEST_ADD_IMAGE);
			} else {
				// preview all
				Intent i = new Intent(this, AllPicBrowserActivity.class);
				i.setAction(Intent.ACTION_VIEW);
				i.putExtra("com.bellarix.UI.ui.feeds.image.from", 2);
				i.putExtra("com.bellarix.UI.ui.feeds.image.preview_pos", position);
				i.putExtra("com.bellarix.UI.ui.feeds.image_original", originalImage);
				ArrayList<MediaBean> urls = new ArrayList<MediaBean>();
				urls.addAll(imageAdapter.getMedia());
				i.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, urls);
				startActivityForResult(i, REQUEST_PREVIEW);
				browsing = true;
			}
		}

	}

	private void pickImages(int requestCode) {
		// Free slots are the cap minus the real images (count minus the add slot); with 3 images,
		// getCount is 4 and 9 - 3 = 6 more may be picked.
		int count = MAX_IMAGE_COUNT - (imageAdapter.getCount() - 1);
		if (count <= 0) {
			Toast.makeText(this,
					getResources().getString(R.string.image_beyong_limit, MAX_IMAGE_COUNT),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, AllPicBrowserActivity.class);
			i.setAction(Intent.ACTION_VIEW);
			i.putExtra("com.bellarix.UI.ui.feeds.image.from", 0);
			i.putExtra("com.bellarix.UI.ui.feeds.image.max", count);
			i.putExtra("com.bellarix.UI.ui.feeds.image_original", originalImage);
			startActivityForResult(i, requestCode);
			browsing = true;
		}
	}

	/**
	 * Adapts mediaItems to the grid and adds one trailing add-pic cell while the list is below
	 * MAX_IMAGE_COUNT. Each change notifies the grid and re-runs isPostEnabled so the post button
	 * follows the image count.
	 */
	private class ImageGridAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<MediaBean> mediaItems;
		private int placeholderColor;

		public ImageGridAdapter(Context context) {
			this.context = context;
			this.mediaItems = new ArrayList<MediaBean>();
			placeholderColor = context.getResources().getColor(
					R.color.activity_bg);
		}

		/**
		 * For example, 0 images give 1 cell (just the add slot), 8 give 9, and 9 give 9 with no
		 * add slot.
		 */
		public int getCount() {
			return mediaItems.size() >= MAX_IMAGE_COUNT ? mediaItems.size()
					: mediaItems.size() + 1;
		}

		public Object getItem(int position) {
			return getMediaAt(position);
		}

		public void addMedia(ArrayList<MediaBean> urls) {
			mediaItems.addAll(urls);
			notifyDataSetChanged();
			isPostEnabled();
		}

		public void setMedia(ArrayList<MediaBean> urls) {
			mediaItems.clear();
			mediaItems.addAll(urls);
			notifyDataSetChanged();
			isPostEnabled();
		}

		public ArrayList<MediaBean> getMedia() {
			return mediaItems;
		}

		public void removeMedia(int position) {
			if (position >= 0 && position < mediaItems.size()) {
				mediaItems.remove(position);
				notifyDataSetChanged();
				isPostEnabled();
			}
		}

		/**
		 * Returns null for the add-slot position or any out-of-range index instead of throwing.
		 */
		public MediaBean getMediaAt(int position) {
			if (position >= 0 && position < mediaItems.size()) {
				return mediaItems.get(position);
			}

			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are recycled, so the tag and the image are reset on every bind. Tag 1 marks the
		 * add slot and 0 marks a real image, which onItemClick and onItemLongClick rely on.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;
			if (convertView == null) {
				view = new ImageView(context);
				view.setLayoutParams(imageLayoutParams);
				view.setMaxWidth(imageSize);
				view.setMaxHeight(imageSize);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setBackgroundColor(placeholderColor);
			} else {
				view = (ImageView) convertView;
			}

			if (position == mediaItems.size()) {
				// Clears any picture left from a recycled cell before showing the add icon.
				view.setImageDrawable(null);
				view.setImageResource(R.drawable.post_addpic);
				view.setTag(1);
			} else {
				view.setTag(0);
				String path = mediaItems.get(position).getPath();
				ImageLoader.getInstance().displayImage(
						"file://" + path, view,
						ImageOptions.defaultOptions);
			}

			return view;
		}
	}

	private void fetchAnnouncementClasses() {
		AnnouncementApi.listClasses(new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				onClassListResult((RspListAnnouncementClass) response,
						error);
			}

			public void onClassListResult(RspListAnnouncementClass response,
					XltError error) {
				// A failed request or an empty class list leaves nothing to post to, so the user
				// is told and the activity closes.
				if (error != null || response.blogarr == null
						|| response.blogarr.size() == 0) {
					ToastHelper.makeText(
							AnnouncementPostActivity.this,
							R.string.announcementclass_error).show();
					hideKeyboard(contentEdit);
					AnnouncementPostActivity.this.finish();
				} else {
					announcementClass = null;
					for (AnnouncementClass item : response.blogarr) {
						// Picks the first class whose classname equals postTo exactly; on no
						// match, announcementClass stays null and the activity closes below.
						if (postTo.equals(item.classname)) {
							announcementClass = item;
							break;
						}
					}

					if (announcementClass == null) {
						ToastHelper
								.makeText(AnnouncementPostActivity.this,
										R.string.announcementclass_error)
								.show();
						hideKeyboard(contentEdit);
						AnnouncementPostActivity.this.finish();
					}
				}
			}
		});
	}

	/**
	 * Runs the image pipeline for one post, using MediaBean.remote as each item's state: -1 not
	 * yet compressed, 0 ready to upload, 2 uploaded. Compression runs in doInBackground, then
	 * uploads chain one after another on the main thread.
	 */
	class CompressUploadTask extends AsyncTask<Void, Void, Void> {

		public ArrayList<MediaBean> mediaList;

		public CompressUploadTask(ArrayList<MediaBean> mediaList) {
			this.mediaList = mediaList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(R.string.alter_posting_hint);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (this.mediaList == null || this.mediaList.size() <= 0)
				return null;
			for (MediaBean item : this.mediaList) {
				// Only uncompressed items are processed, so items already at 0 or 2 are left
				// alone.
				if (item.remote == -1) {
					// 未压缩
					Logger.debug("compressImage " + item.orgpath);
					File targetDir = FileUtils.getCacheSubDir(
							XltbgApplication.getContext(), "baobao");
					File cacheFile = new File(targetDir,
							FileUtils.newMsgFileName(".jpg"));
					// The compressed copy goes into a new .jpg in the cache subfolder; if
					// compression fails, the original file is uploaded instead.
					if (BitmapUtils.saveCompressedPhoto(item.orgpath, cacheFile)) {
						item.filepath = cacheFile.getAbsolutePath();
					} else {
						item.filepath = item.orgpath;
					}
					// Marked ready to upload whether or not compression succeeded.
					item.remote = 0;
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			uploadNext();
		}

		/**
		 * Starts at most one upload per call and returns; each successful upload calls this again,
		 * so images go up in list order, one at a time. Once no item is at state 0, the HTML block
		 * is built. index is the item's 1-based place in the whole list, so the progress text
		 * counts every image.
		 */
		private void uploadNext() {
			int index = 0;
			for (MediaBean item : this.mediaList) {
				index++;
				if (item.remote != 0)
					continue;
				// With no mobile or wifi connection the chain stops here with a message, and the
				// item stays at state 0.
				if (!TaskManager.mobileConnected && !TaskManager.wifiConnected) {
					ToastHelper.makeText(XltbgApplication.getContext(),
							R.string.post_network_error).show();
					dismissProgress();
				} else {
					// upload file
					Logger.debug("upload " + item.filepath);
					showProgress(String.format("正在上传第%d张图片", index));
					FeedsService.uploadImage(item.filepath,
							new QiniuUploadHandler(
									new QiniuUploadHandler.QiniuUploadCallback() {

										@Override
										public void onSuccess(String key,
												ResponseInfo info,
												JSONObject response) {
											// The upload response JSON is read into QNPicInfo; the
											// item then stores the full remote URL from its key,
											// plus the size and dimensions the service reports.
											QNPicInfo qn = VolleyRequests.gson
													.fromJson(
															response.toString(),
															QNPicInfo.class);
											item.remote = 2;
											item.filepath = MediaBean
													.genQNFullUrl(qn.key);
											item.width = qn.width;
											item.height = qn.height;
											item.size = qn.size;
											File tmp = new File(item.filepath);
											if (tmp.exists()
													&& !item.filepath
															.equals(item.orgpath)) {
												tmp.delete();
											}
											uploadNext();
										}

										@Override
										public void onFailure(int status,
												ResponseInfo info) {
											// On failure the chain stops; the progress dialog is
											// dismissed and a network error is shown.
											dismissProgress();
											// 提示网络问题
											ToastHelper
													.makeText(
															XltbgApplication
																	.getContext(),
															R.string.post_network_error)
													.show();
										}
									}));
				}
				return;
			}

			StringBuilder sb = new StringBuilder();
			sb.append("<br/>");
			// Any item not confirmed uploaded aborts the post. Otherwise each image becomes an img
			// tag inside a div, with line breaks before the first and between images.
			for (MediaBean item : this.mediaList) {
				if (item.remote != 2) {
					dismissProgress();
					// 提示网络问题
					ToastHelper.makeText(XltbgApplication.getContext(),
							R.string.post_network_error).show();
					return;
				}

				sb.append("<br/><div><img src=\"");
				sb.append(item.filepath);
				sb.append("\"></div>");
			}

			submitAnnouncement(sb.toString(), this.mediaList);
		}
	}

	/**
	 * pics is HTML appended after the body is escaped, so its tags stay intact; urls goes along as
	 * attachment info and is null when there are no images.
	 */
	private void submitAnnouncement(String pics, ArrayList<MediaBean> urls) {
		if (!TaskManager.mobileConnected && !TaskManager.wifiConnected) {
			ToastHelper.makeText(XltbgApplication.getContext(),
					R.string.post_network_error).show();
			dismissProgress();
		} else {
			Announcement announcement = new Announcement();
			announcement.attachinfo = urls;
			announcement.classid = announcementClass.classid;
			announcement.spaceuid = announcementClass.uid;
			announcement.message = contentEdit.getText().toString().trim();
			announcement.subject = titleEdit.getText().toString().trim();
			announcement.localid = TaskManager.generateId();

			// In the subject, line breaks become spaces, and quotes and backslashes are swapped
			// for look-alike characters.
			announcement.subject = announcement.subject.replace("\r", " ");
			announcement.subject = announcement.subject.replace("\n", " ");
			announcement.subject = announcement.subject.replace("'", "‘");
			announcement.subject = announcement.subject.replace("\"", "“");
			announcement.subject = announcement.subject.replace("\\", "﹨");

			announcement.message = announcement.message.replace("\r", "");
			// & must be escaped first; otherwise the & in the later &lt;, &gt; and other entities
			// would be escaped again into &amp;lt; and so on.
			announcement.message = announcement.message.replace("&", "&amp;");
			announcement.message = announcement.message.replace("<", "&lt;");
			announcement.message = announcement.message.replace(">", "&gt;");
			// Carriage returns were removed above, so CRLF becomes a single <br> rather than a
			// break plus a stray character.
			announcement.message = announcement.message
					.replace("\n", "<br>");
			announcement.message = announcement.message.replace("'", "&acute;");
			announcement.message = announcement.message.replace("\"", "&quot;");
			announcement.message = announcement.message.replace("\\", "﹨");
			// Runs last, and none of the earlier replacements add spaces, so only the user's own
			// spaces become &nbsp;.
			announcement.message = announcement.message.replace(" ", "&nbsp;");

			announcement.message += pics;
			showProgress(R.string.alter_posting_hint);
			AnnouncementApi.postAnnouncement(announcement,
					new ResponseListener<Object>() {

						@Override
						public void onResponse(Object response, XltError error) {
							// The server's own error message is shown when it has one, otherwise a
							// generic network error; only success closes the activity.
							dismissProgress();
							if (error != null) {
								if (!TextUtils.isEmpty(error.getMessage())) {
									ToastHelper.makeText(AnnouncementPostActivity.this, error.getMessage()).show();
								} else {
									ToastHelper
											.makeText(
													XltbgApplication.getContext(),
													R.string.global_network_error)
											.show();
								}
							} else {
								hideKeyboard(contentEdit);
								AnnouncementPostActivity.this.finish();
							}
						}
					});
		}
	}
}
