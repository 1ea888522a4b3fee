/*
 * Shows the list of users who viewed an item identified by a guid and a dtype. `start` packs both
 * values into the intent, and `onCreate` reads them back, builds the list and its `LoadingView`,
 * then calls `loadBrowsers`. `loadBrowsers` sets the loading state and asks `FeedsRepository` for
 * the viewers. Its callback switches the `LoadingView` to fail, empty or content and fills the
 * adapter. Clicks on the reload or empty-action buttons run `loadBrowsers` again.
 */
package com.bellarix.UI.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.TimeUtil;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.FeedsRepository;
import com.bellarix.UI.server.bean.user.BrowserData;
import com.bellarix.UI.server.bean.user.RspBrowser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class BrowserListActivity extends BaseFragmentActivity implements OnClickListener
{

	ListView listView;
	BrowserAdapter adapter;
	String guid = null;
	int dtype;
	LoadingView loadingHelper;

	/**
	 * The extra keys "guid" and "dtype" must match those read in `onCreate`, or the activity sees
	 * no guid and shows the empty state.
	 */
	public static void start(Context context, String guid, int dtype)
	{
		Intent intent = new Intent(context, BrowserListActivity.class);
		intent.putExtra("guid", guid);
		intent.putExtra("dtype", dtype);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_browser);
		initActionBar();
		listView = (ListView) findViewById(R.id.list);
		adapter = new BrowserAdapter(this);
		listView.setAdapter(adapter);

		View loadingContainer = findViewById(R.id.loading_container);
		// This activity is passed in as the listener, and `onClick` handles the `btn_reload` and
		// `empty_action` ids, so retries come back through `loadBrowsers`.
		loadingHelper = new LoadingView(listView, loadingContainer, this, this);
		Intent intent = getIntent();
		if (intent != null)
		{
			guid = intent.getStringExtra("guid");
			// `dtype` defaults to 1 when the extra is absent. `guid` stays null without an intent,
			// which `loadBrowsers` treats as empty.
			dtype = intent.getIntExtra("dtype", 1);
		}

		loadBrowsers();
	}

	private void loadBrowsers()
	{

		// A null or empty guid shows the empty state at once and sends no request.
		if (TextUtils.isEmpty(guid))
		{
			loadingHelper.setState(LoadingView.STATE_EMPTY);
			return;
		}

		// The loading state is set before every request, so a retry from `onClick` shows progress
		// again.
		loadingHelper.setState(LoadingView.STATE_LOADING);

		FeedsRepository.fetchBrowsers(guid, dtype, new ResponseListener<RspBrowser>()
		{

			@Override
			public void onResponse(RspBrowser response, XltError error)
			{
				handleResponse(response, error);
			}

			public void handleResponse(RspBrowser data, XltError error)
			{
				// An error wins over any data: it shows a toast and the fail state, and the
				// response is ignored.
				if (error != null)
				{
					ToastHelper.makeText(BrowserListActivity.this, error.getMessage()).show();
					loadingHelper.setState(LoadingView.STATE_FAIL);
				}
				else
				{
					// Only a non-empty list switches to content; null data or an empty list shows
					// the empty state. The header count comes from `data.num`, not from the list
					// size.
					if (data != null && data.browsers.size() > 0)
					{
						loadingHelper.setState(LoadingView.STATE_CONTENT);
						adapter.setBrowsers(data.browsers);
						Log.d("data.browsers", data.num);
						((TextView) findViewById(R.id.textView1)).setText("已浏览(" + data.num + "人)");
					}
					else
					{
						loadingHelper.setState(LoadingView.STATE_EMPTY);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action)
		{
			loadBrowsers();
		}
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.feeds_browser_list;
	}

	@Override
	protected void onBackClick()
	{
		finish();
	}

	@Override
	protected int getRightImageResId()
	{
		return 0;
	}

	private class BrowserAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<BrowserData> items;

		public BrowserAdapter(Context context)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new ArrayList<BrowserData>();
		}

		/**
		 * A null or empty list is ignored, so earlier rows stay. Otherwise the rows are replaced
		 * wholesale and the list is told to redraw.
		 */
		public void setBrowsers(ArrayList<BrowserData> list)
		{
			if (list == null || list.size() <= 0)
			{
				return;
			}
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getBrowser(position);
		}

		public BrowserData getBrowser(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows have no stable id, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// The holder is built once per inflated row and kept as its tag. Recycled views then
			// skip the `findViewById` lookups.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_user_browser, parent, false);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.time = (TextView) convertView.findViewById(R.id.tv_timer);
				holder.browseCount = (TextView) convertView.findViewById(R.id.tv_browser_count);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			BrowserData item = getBrowser(position);

			// The avatar loads asynchronously through the shared `ImageLoader` with the app's
			// default display options.
			ImageLoader.getInstance().displayImage(item.avatar, holder.avatar, ImageOptions.defaultOptions);

			holder.name.setText(item.nickname);
			holder.time.setText(TimeUtil.formatTime(item.dateline));
			// The view count is shown only when positive. Otherwise the text is cleared so a
			// recycled row does not keep an old count.
			if (item.view > 0)
			{
				holder.browseCount.setText(String.format("浏览%d次", item.view));
			}
			else
			{
				holder.browseCount.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so `getView` can rebind data without searching the layout
	 * again.
	 */
	static class ViewHolder
	{
		ImageView avatar;
		TextView name;
		TextView time;
		TextView browseCount;

	}
}
