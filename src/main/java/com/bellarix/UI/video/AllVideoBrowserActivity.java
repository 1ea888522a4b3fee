/*
 * Lets the user pick one video from the device's MediaStore and returns it to the calling screen.
 * onCreate sizes the grid and starts VideoLoadTask, which queries the video table off the main
 * thread and hands its rows to onVideosLoaded; the shared videos list backs VideoAdapter. A tap
 * starts SelectTask, which grabs a cover frame in the background and then calls deliverResult to
 * set RESULT_OK and finish. The selecting flag allows one selection at a time, and the single
 * loadTask reference means only the newest load reaches the screen.
 */
package com.bellarix.UI.video;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.BitmapUtils;
import com.seldevan.base.util.FileUtils;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.Logger;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 选一个本地视频（MediaStore 里的），返回 key_selected_path：只含这个视频的 MediaBean 列表
 */
public class AllVideoBrowserActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String EXTRA_SELECTED_PATH = "key_selected_path";

	private GridView gridView;

	private LoadingView loadingView;

	private VideoAdapter adapter;

	private ArrayList<MediaBean> videos = new ArrayList<MediaBean>();

	private VideoLoadTask loadTask;

	/**
	 * True from a tap until SelectTask's onPostExecute; while it is set, further taps are ignored,
	 * so a double tap cannot start two cover grabs or deliver twice.
	 */
	private boolean selecting = false;

	/**
	 * Row height in pixels, equal to one column's width, so each cell is square.
	 */
	private int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_browser);
		initActionBar();

		gridView = (GridView) findViewById(R.id.gv_video_browser);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen width divided by the column count: 1080 px and 3 columns give 360 px. Math.max
		// keeps the divisor at 1 or more, so a column count of 0 or a negative value yields the
		// full width instead of a division error or a negative size.
		itemSize = dm.widthPixels / Math.max(1, gridView.getNumColumns());
		adapter = new VideoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		loadingView = new LoadingView(gridView, findViewById(R.id.video_browser_loading), this, this);

		// Runs last because loadVideos needs loadingView and the adapter to exist.
		loadVideos();
	}

	@Override
	protected void onDestroy() {
		// Stops the MediaStore query loop; a cancelled AsyncTask reports to onCancelled, not
		// onPostExecute, so no result reaches the destroyed views.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected int getTitleResId() {
		return R.string.video_select_title;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both ids only restart the load.
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadVideos();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (selecting || position < 0 || position >= videos.size()) {
			return;
		}
		selecting = true;
		new SelectTask().execute(videos.get(position));
	}

	private void loadVideos() {
		// Cancelling the previous task drops its result, so pressing reload twice shows only the
		// newest query.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadingView.setState(LoadingView.STATE_LOADING);
		loadTask = new VideoLoadTask();
		loadTask.execute();
	}

	private void onVideosLoaded(ArrayList<MediaBean> result) {
		// A null result is treated as empty, and an empty list shows the empty state instead of
		// the grid.
		videos.clear();
		if (result != null) {
			videos.addAll(result);
		}
		adapter.notifyDataSetChanged();
		loadingView.setState(videos.isEmpty() ? LoadingView.STATE_EMPTY : LoadingView.STATE_CONTENT);
	}

	/**
	 * 返回选中的视频
	 */
	private void deliverResult(MediaBean video) {
		// The caller gets a parcelable list holding exactly this one bean under
		// EXTRA_SELECTED_PATH.
		ArrayList<MediaBean> list = new ArrayList<MediaBean>();
		list.add(video);
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, list);
		setResult(RESULT_OK, intent);
		finish();
	}

	private static String formatDuration(int seconds) {
		// Minutes are not wrapped into hours: 125 s gives 02:05, 3725 s gives 62:05.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Returns the playable rows newest-modified first, or null when the query threw; a mid-loop
	 * cancellation also returns null, but AsyncTask routes a cancelled task to onCancelled.
	 */
	class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<MediaBean>> {

		@Override
		protected ArrayList<MediaBean> doInBackground(Void... params) {
			ArrayList<MediaBean> list = new ArrayList<MediaBean>();
			Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = getContentResolver();
			Cursor cursor = null;
			try {
				cursor = cr.query(videoUri, new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.WIDTH,
						MediaStore.Video.Media.HEIGHT }, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
				// A null cursor counts as success with no videos, so the empty state is shown
				// rather than the failure state.
				if (cursor == null) {
					return list;
				}
				while (cursor.moveToNext()) {
					// Checked on every row so a cancelled load stops early instead of reading the
					// whole table.
					if (isCancelled()) {
						return null;
					}
					String path = columnString(cursor, MediaStore.Video.Media.DATA);
					long size = columnLong(cursor, MediaStore.Video.Media.SIZE);
					// Rows without a file path or with a size of 0 or less are skipped and never
					// reach the grid.
					if (TextUtils.isEmpty(path) || size <= 0) {
						continue;
					}
					long duration = columnLong(cursor, MediaStore.Video.Media.DURATION); // 毫秒

					MediaBean video = new MediaBean(MediaBean.TYPE_VIDEO);
					video.setImageId((int) columnLong(cursor, MediaStore.Video.Media._ID));
					video.setPath(path);
					video.filepath = path;
					video.setSize((int) size);
					// Rounds milliseconds to the nearest second: 1499 ms gives 1, 1500 ms gives 2.
					video.setVideoTime((int) ((duration + 500) / 1000));
					video.setModified(columnLong(cursor, MediaStore.Video.Media.DATE_MODIFIED));
					video.setWidth((int) columnLong(cursor, MediaStore.Video.Media.WIDTH));
					video.setHeight((int) columnLong(cursor, MediaStore.Video.Media.HEIGHT));
					// Parent directory of the file; null if the path has no directory part.
					video.setParentPath(new File(path).getParent());
					list.add(video);
				}
			} catch (RuntimeException e) {
				Logger.e("query videos", e);
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}

		/**
		 * Returns null when the projection lacks the column, instead of calling getString with
		 * index -1.
		 */
		private String columnString(Cursor cursor, String column) {
			int index = cursor.getColumnIndex(column);
			return index < 0 ? null : cursor.getString(index);
		}

		/**
		 * Returns 0 when the column is missing, so an absent width, height or duration reads as 0.
		 */
		private long columnLong(Cursor cursor, String column) {
			int index = cursor.getColumnIndex(column);
			return index < 0 ? 0 : cursor.getLong(index);
		}

		@Override
		protected void onPostExecute(ArrayList<MediaBean> result) {
			if (result == null) {
				loadingView.setState(LoadingView.STATE_FAIL);
			} else {
				onVideosLoaded(result);
			}
		}
	}

	/**
	 * 选中后截一帧作封面（动态列表与发布页显示、上传时一起发送）
	 */
	class SelectTask extends AsyncTask<MediaBean, Void, MediaBean> {

		@Override
		protected MediaBean doInBackground(MediaBean... params) {
			// Only the first argument is used; onItemClick passes exactly one bean.
			MediaBean video = params[0];
			Bitmap frame = null;
			try {
				// MINI_KIND asks for a reduced-size frame; a null frame leaves the cover unset and
				// the video is still returned.
				frame = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
				if (frame != null) {
					File cover = new File(FileUtils.getCacheSubDir(AllVideoBrowserActivity.this, "video_cover"),
							FileUtils.newMsgFileName(".jpg"));
					// Quality 85; the cover path is recorded only if the JPEG was actually
					// written.
					if (BitmapUtils.saveJpeg(frame, cover, 85)) {
						video.setCover(cover.getAbsolutePath());
					}
				}
			} catch (RuntimeException e) {
				// A failure while grabbing or saving the frame is logged, and the video is
				// returned without a cover.
				Logger.e("video cover", e);
			} finally {
				// The bitmap is needed only until it is on disk, so it is recycled here on every
				// path.
				if (frame != null) {
					frame.recycle();
				}
			}
			return video;
		}

		@Override
		protected void onPostExecute(MediaBean video) {
			// Reset before the finishing check so taps work again even when nothing is delivered.
			selecting = false;
			if (!isActivityFinished()) {
				deliverResult(video);
			}
		}
	}

	class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public MediaBean getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_browser, parent,
						false);
				// Height is set only on a fresh inflate; recycled views keep the itemSize they
				// were given.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
			}
			ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
			TextView durationText = (TextView) convertView.findViewById(R.id.tv_video_duration);
			MediaBean video = getItem(position);
			// UIL 对 file:// 的视频文件取系统缩略图
			ImageLoader.getInstance().displayImage("file://" + video.getPath(), thumb, ImageOptions.defaultOptions);
			durationText.setText(formatDuration(video.getVideoTime()));
			return convertView;
		}
	}
}
