/*
 * Shows one daily report type for every baby as a list where each row has a check box, an avatar,
 * a name and a collapsible group of up to five radio options, with a date chosen from a calendar
 * screen. onCreate runs initData to build the rows and views, then loadReport fetches the option
 * configuration once, loadContentsForDate requests the class's records for a date, and applyReport
 * maps each record onto a row. reportContents and itemOptions are shared by the activity and
 * ReportAdapter, whose listeners write row choices back into DailyReportContent. A TextEvent
 * carrying text closes the screen.
 */
package com.dalberia.parent.ui.attention;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.R;
import com.bellarix.UI.event.TextEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.DailyReportContent;
import com.bellarix.UI.server.bean.mine.DailyReportRecord;
import com.bellarix.UI.server.bean.mine.DailyReportSelectData;
import com.bellarix.UI.server.bean.mine.DailyReportSelectItemData;
import com.bellarix.UI.server.bean.mine.ReqDailyReportContent;
import com.bellarix.UI.server.bean.mine.ReqDailyReportSelect;
import com.bellarix.UI.server.bean.mine.RspDailyReportContent;
import com.bellarix.UI.server.bean.mine.RspDailyReportSelect;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.util.calendar.CalendarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class CheckAttentionBabyActivity extends BaseFragmentActivity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and initData then writes to the
		// inherited titleView, so this order of calls should be kept.
		setContentView(R.layout.activity_check_attention_baby);
		super.onCreate(savedInstanceState);

		// 注册事件
		EventBus.getDefault().register(this);

		// UI
		initData();

		// Must follow initData, because it uses dateView, loadingHelper and the rows built there.
		loadReport();
	}

	// ---------------------------------------------------------------------------
	// 响应事件
	public void onEventMainThread(TextEvent event) {
		// Events with no text are ignored; any non-empty text closes this screen.
		if (event == null || TextUtils.isEmpty(event.text)) {
			return;
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate so the bus stops delivering TextEvents to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	// ---------------------------------------------------------------------------
	// 父类方法
	@Override
	protected int getTitleResId() {
		// Default title only; initData and applyReport replace it with the report type's name.
		return R.string.breakfast;
	}
	// ---------------------------------------------------------------------------
	// 子类私有变量和方法

	private ListView listView;
	private LoadingView loadingHelper;
	private CheckBox allCheckBox;
	private TextView dateView;
	private LinearLayout calendarLayout;
	private ImageView calendarIcon;
	private ReportAdapter adapter;

	/**
	 * Held as yyyy/MM/dd; the slashes are stripped before it is sent in a request.
	 */
	private String currentDate;

	/**
	 * One row per baby, taken from MineDataCache in initData; row state (checked, expanded, chosen
	 * option) lives in these objects, not in the views.
	 */
	private LinkedList<DailyReportContent> reportContents = null;
	/**
	 * Option labels for the current report type in configuration order; a row's index points into
	 * this list, and after applyReport it holds at least one entry.
	 */
	private LinkedList<String> itemOptions = new LinkedList<String>();

	/**
	 * Pixel size for the radio button icons, read in initData before any row is drawn.
	 */
	private int iconSize = 0;
	private int selectedCount = 0;

	/**
	 * 1-based report type from the "typeid" extra; it indexes the title array as reportType - 1
	 * and is matched against each select's typeid.
	 */
	private int reportType = 1;

	private void initData() {
		// 获取当前类别
		Intent intent = getIntent();
		if (intent != null) {
			reportType = intent.getIntExtra("typeid", reportType);
			String[] titles = getResources().getStringArray(R.array.daily_report_name);
			// Only the upper bound is checked: with 3 titles and type 3 the title is titles[2],
			// while type 4 keeps the default title.
			if (titles.length >= reportType) {
				titleView.setText(titles[reportType - 1]);
			}
		}
		
		reportContents = MineDataCache.getInstance().getDailyReportContents();
		// Rows are built from the login's baby data only when the cached list is empty; each
		// starts checked, collapsed and on option 0.
		if (reportContents.isEmpty()) {
			RspLogin login = UserService.loginResponse;
			if (login != null && login.baobaodata != null) {
				for (BaobaoData baobaoData : login.baobaodata) {
					DailyReportContent content = new DailyReportContent();
					content.isCheck = true;
					content.url = baobaoData.avartar;
					content.name = baobaoData.realname;
					content.visibility = View.GONE;
					content.index = 0;
					content.baobaouid = baobaoData.uid;
					reportContents.add(content);
				}
			}
		}

		listLayout = (LinearLayout) findViewById(R.id.layout_list);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ReportAdapter(this);
		listView.setAdapter(adapter);
		View loadingContainer = findViewById(R.id.loading_container);
		// LoadingView switches between the list layout and the loading container, and passes its
		// reload and empty-action clicks to this activity's onClick.
		loadingHelper = new LoadingView(listLayout, loadingContainer, this, this);

		allCheckBox = (CheckBox) findViewById(R.id.cb_all);
		dateView = (TextView) findViewById(R.id.tv_date);
		calendarLayout = (LinearLayout) findViewById(R.id.layout_calendar);
		calendarIcon = (ImageView) findViewById(R.id.iv_calendar);
		// Starts checked to match the rows, which all begin with isCheck true.
		allCheckBox.setChecked(true);

		allCheckBox.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);

		iconSize = getResources().getDimensionPixelSize(R.dimen.space_20);
	}

	private LinearLayout listLayout;

	/**
	 * Each call, including a reload, resets the shown date to today before loading.
	 */
	private void loadReport() {
		// 当前日期
		currentDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(
				System.currentTimeMillis()));
		dateView.setText(currentDate);
		loadingHelper.setState(LoadingView.STATE_LOADING);
		// The option configuration is fetched only while the cache is empty; after a success it is
		// stored and contents load, an error shows the fail state, and a null response with no
		// error shows the empty state.
		if (MineDataCache.getInstance().getDailyReportSelects().isEmpty()) {
			MineApi.getDailyReportTip((ReqDailyReportSelect) null,
					new ResponseListener<RspDailyReportSelect>() {
						@Override
						public void onResponse(RspDailyReportSelect response,
								XltError error) {
							if (response != null && error == null) {
								MineDataCache.getInstance().setDailyReportSelects(
										response.typearr);
								loadContentsForDate(currentDate);
							} else if (error != null) {
								loadingHelper.setState(LoadingView.STATE_FAIL);
							} else { // 没数据
								loadingHelper.setState(LoadingView.STATE_EMPTY);
							}
						}
					});
		} else {
			// 加载内容
			loadContentsForDate(currentDate);
		}
	}

	/**
	 * Every row is reset to checked, collapsed and index 0 before the request, so the previous
	 * date's check and expand state does not carry over; with no rows nothing is requested.
	 */
	private void loadContentsForDate(String date) {
		if (!reportContents.isEmpty()) {
			for (DailyReportContent content : reportContents) {
				content.isCheck = true;
				content.visibility = View.GONE;
				content.index = 0;
			}
		} else {
			loadingHelper.setState(LoadingView.STATE_EMPTY);
			return;
		}

		ClassData classData = UserService.getCurrentClass();
		// Without a current class, or with a classid of zero or below, the empty state is shown
		// and no request is made.
		if (classData == null || classData.classid <= 0) {
			loadingHelper.setState(LoadingView.STATE_EMPTY);
			return;
		}
		ReqDailyReportContent data = new ReqDailyReportContent();
		data.classuid = classData.classid;
		// yyyy/MM/dd becomes yyyyMMdd by removing the slashes.
		data.datetime = date.replace("/", "");
		data.typeid = reportType;
		MineApi.getDailyReportContent(data, new ResponseListener<RspDailyReportContent>() {
			@Override
			public void onResponse(RspDailyReportContent response, XltError error) {
				// Only the error is checked; a null response reaches applyReport, which treats it
				// as having no records.
				if (error != null) {
					loadingHelper.setState(LoadingView.STATE_FAIL);
					return;
				}
				applyReport(response);
			}
		});
	}

	/**
	 * Fills itemOptions and the title from the cached configuration, then gives each row the
	 * option matching its record, falling back to the first option.
	 */
	private void applyReport(RspDailyReportContent reportResult) {
		LinkedList<DailyReportRecord> reports = new LinkedList<DailyReportRecord>();
		if (reportResult != null && reportResult.arr != null
				&& !reportResult.arr.isEmpty()) {
			reports = reportResult.arr;
		}

		// Options and title are replaced only when a configuration has this report type; if none
		// matches, itemOptions keeps what it held before.
		for (DailyReportSelectData select : MineDataCache.getInstance().getDailyReportSelects()) {
			if (select.typeid == reportType) {
				itemOptions.clear();
				titleView.setText(select.typename);
				for (DailyReportSelectItemData item : select.configarr) {
					itemOptions.add(item.cval);
				}
				break;
			}
		}
		// A single empty label is added when there are no options, so get(0) further down always
		// finds an entry.
		if (itemOptions.isEmpty()) {
			itemOptions.add("");
		}
		// Records are matched to rows by baobaouid, and the record's content to an option by exact
		// text: with options A, B and C and content B, the row gets index 1 and item B. Records
		// with no matching row or text change nothing.
		for (DailyReportRecord record : reports) {
			DailyReportContent content = null;
			for (DailyReportContent candidate : reportContents) {
				if (record.baobaouid == candidate.baobaouid) {
					content = candidate;
					break;
				}
			}
			if (content != null) {
				int i = 0;
				for (String op : itemOptions) {
					if (op.equals(record.content)) {
						content.index = i;
						content.item = record.content;
						break;
					}
					i++;
				}
			}
		}
		// Rows still without an item get the first option's text, matching the index 0 set by the
		// reset.
		for (DailyReportContent content : reportContents) {
			if (TextUtils.isEmpty(content.item)) {
				content.item = itemOptions.get(0);
			}
		}
		adapter.notifyDataSetChanged();
		loadingHelper.setState(LoadingView.STATE_CONTENT);
	}

	@Override
	public void onClick(View view) {
		// Reload and empty-action clicks come from LoadingView; select-all copies the box's state
		// to every row.
		final int id = view.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadReport();
		} else if (id == R.id.cb_all) {
			for (DailyReportContent content : reportContents) {
				content.isCheck = allCheckBox.isChecked();
			}
			adapter.notifyDataSetChanged();
		} else if (id == R.id.layout_calendar) {
			Intent intent = new Intent(this, CalendarActivity.class);
			// Request code 1001 is matched in onActivityResult.
			startActivityForResult(intent, 1001);

		} else if (id == R.id.bt_ok) {
			// Confirm only checks that at least one baby is selected; if none is, a toast asks the
			// user to choose one.
			boolean needSubmit = false;
			for (DailyReportContent content : reportContents) {
				if (content.isCheck) {
					needSubmit = true;
					break;
				}
			}
			if (!needSubmit) {
				ToastHelper.makeText(this, "请先选择宝宝").show();
				return;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The calendar returns the date with dashes, which are turned into slashes to match the
		// format shown and expected by loadContentsForDate.
		if (resultCode == RESULT_OK
				&& requestCode == 1001 && data != null) {
			String value = data.getStringExtra("date");
			if (!TextUtils.isEmpty(value)) {
				String value2 = value.replace("-", "/");
				dateView.setText(value2);
				loadingHelper.setState(LoadingView.STATE_LOADING);
				loadContentsForDate(value2);
			}
		}
	}

	/**
	 * Rows are bound to reportContents by position and recycled through ReportViewHolder.
	 */
	private class ReportAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ReportAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return reportContents.size();
		}

		@Override
		public Object getItem(int position) {
			return reportContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Icon bounds and option labels are set only when a row is inflated, so a recycled row
		 * keeps the labels that itemOptions held at that time.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ReportViewHolder holder = null;
			if (v == null) {
				holder = new ReportViewHolder();
				// convertView为null的时候初始化convertView。
				v = inflater.inflate(R.layout.mine_daily_report_list_item,
						parent, false);
				holder.checkBox = (CheckBox) v.findViewById(R.id.cb_check);
				holder.photoView = (ImageView) v.findViewById(R.id.iv_photo);
				holder.nameView = (TextView) v.findViewById(R.id.tv_name);
				holder.itemView = (TextView) v.findViewById(R.id.tv_item);
				holder.itemLayout = (LinearLayout) v
						.findViewById(R.id.layout_item);
				holder.arrowView = (ImageView) v.findViewById(R.id.iv_item);
				holder.optionGroup = (RadioGroup) v.findViewById(R.id.rg_item);

				holder.option1 = (RadioButton) v.findViewById(R.id.rb_item_1);
				holder.option2 = (RadioButton) v.findViewById(R.id.rb_item_2);
				holder.option3 = (RadioButton) v.findViewById(R.id.rb_item_3);
				holder.option4 = (RadioButton) v.findViewById(R.id.rb_item_4);
				holder.option5 = (RadioButton) v.findViewById(R.id.rb_item_5);

				// Index 0 of getCompoundDrawables is the left drawable; it is scaled to an
				// iconSize square.
				Drawable d1 = holder.option1.getCompoundDrawables()[0];
				if (d1 != null) {
					d1.setBounds(0, 0, iconSize, iconSize);
				}
				Drawable d2 = holder.option2.getCompoundDrawables()[0];
				if (d2 != null) {
					d2.setBounds(0, 0, iconSize, iconSize);
				}
				Drawable d3 = holder.option3.getCompoundDrawables()[0];
				if (d3 != null) {
					d3.setBounds(0, 0, iconSize, iconSize);
				}

				Drawable d4 = holder.option4.getCompoundDrawables()[0];
				if (d4 != null) {
					d4.setBounds(0, 0, iconSize, iconSize);
				}

				Drawable d5 = holder.option5.getCompoundDrawables()[0];
				if (d5 != null) {
					d5.setBounds(0, 0, iconSize, iconSize);
				}

				// One button is shown per option up to five; options past the fifth have no
				// button, and buttons without an option keep their layout visibility.
				int optionSize = itemOptions.size();
				if (optionSize > 0) {
					holder.option1.setText(itemOptions.get(0));
					holder.option1.setVisibility(View.VISIBLE);
				}
				if (optionSize > 1) {
					holder.option2.setText(itemOptions.get(1));
					holder.option2.setVisibility(View.VISIBLE);
				}
				if (optionSize > 2) {
					holder.option3.setText(itemOptions.get(2));
					holder.option3.setVisibility(View.VISIBLE);
				}
				if (optionSize > 3) {
					holder.option4.setText(itemOptions.get(3));
					holder.option4.setVisibility(View.VISIBLE);
				}
				if (optionSize > 4) {
					holder.option5.setText(itemOptions.get(4));
					holder.option5.setVisibility(View.VISIBLE);
				}
				// 为view设置标签
				v.setTag(holder);
			} else {
				holder = (ReportViewHolder) v.getTag();
			}
			// 设置list view每一行显示的内容
			DailyReportContent item = (DailyReportContent) getItem(position);
			// Rebinding the content on each call lets the listeners, which reach the holder
			// through view tags, act on the row now shown rather than the one the view first held.
			holder.content = item;
			// 选中状态
			holder.checkBox.setTag(item);
			// The box's tag carries the row item, so a click writes isCheck to the right row;
			// setChecked below does not fire this click listener.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox box = (CheckBox) v;
					DailyReportContent item = (DailyReportContent) v.getTag();
					item.isCheck = box.isChecked();
				}
			});
			holder.checkBox.setChecked(item.isCheck);

			// 照片
			ImageLoader.getInstance().displayImage(item.url, holder.photoView, ImageOptions.avatar);

			// 名字
			holder.nameView.setText(item.name);

			holder.itemLayout.setTag(holder);
			// Toggles the option group and stores the new visibility in the row, so the expanded
			// state survives recycling; the arrow points up when expanded.
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReportViewHolder holder = (ReportViewHolder) v.getTag();
					if (holder == null) {
						return;
					}
					RadioGroup optionGroup = holder.optionGroup;
					if (optionGroup != null) {
						DailyReportContent content = holder.content;
						int vis = optionGroup.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE;
						optionGroup.setVisibility(vis);
						if (content != null) {
							content.visibility = vis;
						}
						ImageView arrow = holder.arrowView;
						if (arrow != null) {
							if (vis == View.VISIBLE) {
								arrow.setImageResource(R.drawable.daily_report_arrows_up);
							} else {
								arrow.setImageResource(R.drawable.daily_report_arrows_down);
							}
						}
					}
				}
			});
			// Restores the row's stored expand state and matching arrow on every bind.
			holder.optionGroup.setVisibility(item.visibility);
			if (item.visibility == View.VISIBLE) {
				holder.arrowView
						.setImageResource(R.drawable.daily_report_arrows_up);
			} else {
				holder.arrowView
						.setImageResource(R.drawable.daily_report_arrows_down);
			}
			holder.optionGroup.setTag(holder);
			// Attached before the check calls below, so those calls fire it, which fills tv_item
			// and writes the chosen text and index back into the row.
			holder.optionGroup
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							RadioButton radioButton = (RadioButton) group
									.findViewById(checkedId);
							if (radioButton != null) {
								ReportViewHolder holder = (ReportViewHolder) group
										.getTag();
								if (holder != null) {
									TextView textView = holder.itemView;
									String text = radioButton.getText()
											.toString();
									if (textView != null) {
										textView.setText(text);
									}
									// Maps rb_item_1 through rb_item_5 to the 0-based indexes 0 to
									// 4 used in itemOptions and DailyReportContent.index.
									int index = 0;
									if (checkedId == R.id.rb_item_1) {
										index = 0;
									} else if (checkedId == R.id.rb_item_2) {
										index = 1;
									} else if (checkedId == R.id.rb_item_3) {
										index = 2;
									} else if (checkedId == R.id.rb_item_4) {
										index = 3;
									} else if (checkedId == R.id.rb_item_5) {
										index = 4;
									}
									DailyReportContent content = holder.content;
									if (content != null) {
										content.index = index;
										content.item = text;
									}
								}
							}
						}
					});

			// The stored index 0 to 4 selects the matching button; any other value clears the
			// selection.
			if (item.index == 0) {
				holder.optionGroup.check(holder.option1.getId());
			} else if (item.index == 1) {
				holder.optionGroup.check(holder.option2.getId());
			} else if (item.index == 2) {
				holder.optionGroup.check(holder.option3.getId());
			} else if (item.index == 3) {
				holder.optionGroup.check(holder.option4.getId());
			} else if (item.index == 4) {
				holder.optionGroup.check(holder.option5.getId());
			} else {
				holder.optionGroup.clearCheck();
			}

			return v;
		}
	}

	/**
	 * Caches a row's views and the DailyReportContent currently bound to it, for the listeners in
	 * getView.
	 */
	static class ReportViewHolder {
		CheckBox checkBox;
		ImageView photoView;
		TextView nameView;
		TextView itemView;
		LinearLayout itemLayout;
		ImageView arrowView;
		RadioGroup optionGroup;
		RadioButton option1;
		RadioButton option2;
		RadioButton option3;
		RadioButton option4;
		RadioButton option5;
		DailyReportContent content;
	}
}
