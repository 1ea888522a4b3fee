/*
 * Lists locally queued feed posts with their upload state and offers actions on each one. onCreate
 * builds the list and its LoadingView, reads the queue from FeedsService, and registers on
 * EventBus so that each FeedsEvent rereads it; onDestroy unregisters and removes the pending
 * refresh. While the first row is uploading, getView posts progressRefresher one second later, and
 * its redraw calls getView again, so that row redraws each second until the cached progress
 * reaches 100. Tapping a row opens a dialog whose actions depend on the task status: done, failed,
 * or anything else.
 */
package com.bellarix.UI.ui.feeds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.task.FeedsTask;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FeedsTaskActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static void start(Context context) {
		context.startActivity(new Intent(context, FeedsTaskActivity.class));
	}

	private ListView listView;
	private TaskAdapter adapter;
	private LoadingView loadingController;
	/**
	 * The entry order in these three menus must match the case indices in the dialog listeners in
	 * onItemClick. Entry 0 of every menu is handled as the view action.
	 */
	private String[] menuInProgress = new String[] { "查看", "取消上传" };
	private String[] menuFailed = new String[] { "查看", "重发", "取消上传" };
	private String[] menuCompleted = new String[] { "查看", "删除记录" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friends);
		super.onCreate(savedInstanceState);
		initViews();
		loadTasks();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (handler != null) {
			handler.removeCallbacks(progressRefresher);
		}
		super.onDestroy();
	}

	public void onEventMainThread(FeedsEvent evt) {
		if (null != adapter && null != evt) {
			loadTasks();
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		adapter = new TaskAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		View loadingView = findViewById(R.id.loading_container);
		loadingController = new LoadingView(listView, loadingView, this, this);
	}

	private void loadTasks() {
		// 4: loading, 3: success, 1: no data
		if (adapter.getCount() == 0) {
			// The loading state is shown only while the list has no rows, so a reload triggered by
			// an event does not blank rows already on screen.
			loadingController.setState(LoadingView.STATE_LOADING);
		}

		ArrayList<Feeds> tasks = FeedsService.getAllPendingFeeds();
		// A null or empty queue shows the empty state. Otherwise the adapter's rows are replaced
		// with the new list.
		if (tasks == null || tasks.isEmpty()) {
			loadingController.setState(LoadingView.STATE_EMPTY);
		} else {
			loadingController.setState(LoadingView.STATE_CONTENT);
			adapter.setFeeds(tasks);
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.post_history;
	}

	private Handler handler = new Handler();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog listeners capture this feed, so they act on the row that was tapped even if
		// the list reloads before a choice is made.
		final Feeds feed = adapter.getFeed(position);

		// task status 5: completed, 3: failed
		if (feed.taskStatus == TaskBase.STATUS_DONE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setItems(menuCompleted, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Completed items open the posted detail using the feed's guid, dtype and
						// browse count. The other two menus open the local task detail by localid.
						FeedsDetailActivity.startFeedsDetail(FeedsTaskActivity.this, feed.guid,
								feed.dtype, feed.browsecount);
						break;

					case 1:
						// Removes the record through TaskManager.putPlaceholder with the local id,
						// then rereads the list from FeedsService at once.
						TaskManager.putPlaceholder(feed.localid);
						loadTasks();
						break;
					}
				}
			});
			AlertDialog alertDialog2 = builder.create();
			alertDialog2.setCanceledOnTouchOutside(true);
			alertDialog2.show();
		} else if (feed.taskStatus == TaskBase.STATUS_FAILED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setItems(menuFailed, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						FeedsDetailActivity.startTaskDetail(FeedsTaskActivity.this, feed.localid);
						break;
					case 1:
						// Gives the same feed back to FeedsService.saveToQueue. This listener does
						// not reload the list itself.
						FeedsService.saveToQueue(feed);
						break;

					case 2:
						// If TaskManager holds no task for this local id, the cancel choice does
						// nothing.
						FeedsTask task = (FeedsTask) TaskManager.findTask(feed.localid);
						if (task != null) {
							// 4: cancel
							task.finish(4, "");
						}
						break;
					}
				}
			});
			AlertDialog alertDialog2 = builder.create();
			alertDialog2.setCanceledOnTouchOutside(true);
			alertDialog2.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setItems(menuInProgress, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						FeedsDetailActivity.startTaskDetail(FeedsTaskActivity.this, feed.localid);
						break;
					case 1:
						FeedsTask task = (FeedsTask) TaskManager.findTask(feed.localid);
						if (task != null) {
							// 4: cancel
							task.finish(4, "");
						}
						break;
					}
				}
			});
			AlertDialog alertDialog2 = builder.create();
			alertDialog2.setCanceledOnTouchOutside(true);
			alertDialog2.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadTasks();
		}
	}

	static class TaskViewHolder {
		ImageView logo;
		TextView content;
		TextView progress;
		ProgressBar upProgress;
	}

	/**
	 * Redraws every row through notifyDataSetChanged. It does not schedule itself again; getView
	 * reposts it each time the first row is still pending.
	 */
	Runnable progressRefresher = new Runnable() {

		@Override
		public void run() {
			if (adapter != null && adapter.getCount() > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private class TaskAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Feeds> items;
		private int subTextColor;
		private int redColor;
		private int greenColor;

		private String progressLabel;
		/**
		 * This default is replaced in the constructor with the pixel size of R.dimen.image_100. It
		 * sets the width and height of the thumbnail URL requested for each row.
		 */
		int thumbSize = 100;

		@Override
		public Object getItem(int position) {
			return getFeed(position);
		}

		public TaskAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Resources resources = context.getResources();
			subTextColor = resources.getColor(R.color.text_sub);
			redColor = resources.getColor(R.color.red);
			greenColor = resources.getColor(R.color.text_green);
			progressLabel = resources.getText(R.string.post_progress).toString();
			items = new ArrayList<Feeds>();
			thumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_100);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public void setFeeds(ArrayList<Feeds> data) {
			items.clear();
			items.addAll(data);
			notifyDataSetChanged();
		}

		public Feeds getFeed(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskViewHolder holder = null;
			if (convertView == null) {
				holder = new TaskViewHolder();
				convertView = inflater.inflate(R.layout.item_task_post, parent, false);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.progress = (TextView) convertView.findViewById(R.id.progress);
				holder.upProgress = (ProgressBar) convertView.findViewById(R.id.upprogress);
				convertView.setTag(holder);
			} else {
				holder = (TaskViewHolder) convertView.getTag();
			}
			Feeds feeds = getFeed(position);
			String progress;
			progress = this.progressLabel;

			if (null != feeds.attachinfo && feeds.attachinfo.size() > 0) {
				// n is the 1-based number of the attachment being uploaded: one plus the count of
				// attachments with remote == 2, capped at the attachment count. For example, 3
				// attachments with 1 uploaded give "(2/3)". With all 3 uploaded, n would be 4 and
				// is capped to 3.
				int n = 1;
				for (MediaBean ma : feeds.attachinfo) {
					if (ma.remote == 2) {
						n++;
					}
				}
				if (n > feeds.attachinfo.size()) {
					n = feeds.attachinfo.size();
				}
				holder.logo.setVisibility(View.VISIBLE);

				// Only row 0 shows the progress bar, fed by the single status value from
				// MineDataCache. At 100 or more, the refresh is removed and the bar hidden. Below
				// 100, a pending task queues the one-second refresh again and shows the bar.
				if (position == 0) {
					int status = MineDataCache.getInstance().getStatus();
					if (status >= 100) {
						handler.removeCallbacks(progressRefresher);
						holder.upProgress.setVisibility(View.GONE);
					} else if (feeds.taskStatus == TaskBase.STATUS_PENDING) { // uploading
						handler.postDelayed(progressRefresher, 1000);
						// Video posts keep the plain progress label, without the (n/total) count.
						if (!feeds.isVideo()) {// 视频单独计算
							progress = String.format("%s(%d/%d)", this.progressLabel, n,
									feeds.attachinfo.size());
						}
						holder.upProgress.setVisibility(View.VISIBLE);
					}
					holder.upProgress.setProgress(status);
				} else {
					// Rows other than the first hide the bar. This also clears it on a recycled
					// view that earlier showed row 0.
					holder.upProgress.setVisibility(View.GONE);
				}
				// The thumbnail is taken from the first attachment and requested at thumbSize in
				// both dimensions.
				ImageLoader.getInstance().displayImage(
						feeds.attachinfo.get(0).genUrl(thumbSize, thumbSize), holder.logo,
						ImageOptions.defaultOptions);
			} else {
				holder.logo.setVisibility(View.GONE);
			}
			holder.content.setText(feeds.content);
			// task status 5: completed, 3: failed, 2: uploading
			if (feeds.taskStatus == TaskBase.STATUS_DONE) {
				holder.progress.setText(R.string.post_success);
				holder.progress.setTextColor(greenColor);
			} else if (feeds.taskStatus == TaskBase.STATUS_FAILED) {
				holder.progress.setText(R.string.post_failed);
				holder.progress.setTextColor(redColor);
			} else if (feeds.taskStatus == TaskBase.STATUS_CANCELLED) {
				holder.progress.setText(R.string.post_cancelled);
				holder.progress.setTextColor(subTextColor);
			} else if (feeds.taskStatus == TaskBase.STATUS_PENDING) {
				holder.progress.setText(progress);
				holder.progress.setTextColor(subTextColor);
			} else {
				// Any status not matched above shows the waiting text in the secondary colour.
				holder.progress.setText(R.string.post_waiting);
				holder.progress.setTextColor(subTextColor);
			}

			Log.d("tag", "" + feeds.taskStatus);
			return convertView;
		}
	}
}
