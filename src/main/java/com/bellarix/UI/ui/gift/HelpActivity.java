/*
 * Help center that groups questions into up to five tabs above a ViewPager. loadHelp fetches the
 * categories through HelpApi; on success each category fills one tab label and one
 * HelpFashonQuestionFragment page, and the underline under the tabs is sized to an equal share of
 * the screen width. Swiping or tapping a tab moves the pager, and PageChangeListener recolors the
 * tabs and slides the underline. A LoadingView wraps the scroll view, and its reload and empty
 * buttons come back through onClick to call loadHelp again.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.bellarix.UI.server.HelpApi;
import com.bellarix.UI.server.bean.gift.HelpRecvPackage;
import com.bellarix.UI.server.bean.gift.HelpSendPackage;
import com.bellarix.UI.server.bean.gift.Typearr;
import com.tencent.stat.StatService;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 礼物商店帮助界面
 */
public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tabOne,tabTwo,tabThree,tabFour, tabFive;
	/**
	 * The initializer copies the fields' values, which are still null at this point; initTabs
	 * later fills the array slots, and the five named fields stay null.
	 */
	private TextView[] tabs = { tabOne, tabTwo, tabThree, tabFour, tabFive };
	/**
	 * Index of the highlighted tab; it starts at 0 to match setupPager(0).
	 */
	private int currentTab = 0;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private ScrollView scrollView;
	private LoadingView stateView;
	private ImageView tabLine;
	private HelpRecvPackage recvPackage;
	/**
	 * Pixel width of one tab, set by updateTabLine before any page change uses it to place the
	 * underline.
	 */
	private int tabWidth;
	private LinearLayout tabLayout;
	private Resources resources;

	/**
	 * Categories in response order; page i in setupPager shows the questions of entry i.
	 */
	private List<Typearr> typeList = new ArrayList<Typearr>();

	public static void start(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.help_center;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);
		super.onCreate(savedInstanceState);

		resources = getResources();

		// Tabs and the pager are looked up before initViews starts the request, because the
		// response handler writes into tabs and the pager.
		initTabs();
		initViews();
	}

	void initViews() {

		scrollView = (ScrollView) findViewById(R.id.help_ScrollView);
		tabLayout = (LinearLayout) findViewById(R.id.layTab);
		View stateViewLayout = findViewById(R.id.help_loading_container);
		stateView = new LoadingView(scrollView, stateViewLayout, this, this);

		loadHelp();
		// Reported through StatService as a custom event named help with a single key/value pair.
		Properties prop = new Properties();
		prop.setProperty("name", "OK");
		StatService.trackCustomKVEvent(this, "help", prop);
	}

	/**
	 * The five tab ids are fixed, so at most five categories can get a label; tab i moves the
	 * pager to page i.
	 */
	void initTabs() {
		tabs[0] = (TextView) findViewById(R.id.tvwsellTab1);
		tabs[1] = (TextView) findViewById(R.id.tvwsellTab2);
		tabs[2] = (TextView) findViewById(R.id.tvwsellTab3);
		tabs[3] = (TextView) findViewById(R.id.tvwsellTab4);
		tabs[4] = (TextView) findViewById(R.id.tvwsellTab5);
		tabs[0].setOnClickListener(new TabClickListener(0));
		tabs[1].setOnClickListener(new TabClickListener(1));
		tabs[2].setOnClickListener(new TabClickListener(2));
		tabs[3].setOnClickListener(new TabClickListener(3));
		tabs[4].setOnClickListener(new TabClickListener(4));
		viewPager = (ViewPager) findViewById(R.id.pgesellView);
	}

	private class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadHelp();
		}
	}

	private void setupPager(int index) {
		// A new fragment list and adapter are built on every call, one page per typeList entry.
		fragments = new ArrayList<Fragment>();

		HelpFashonQuestionFragment fragAll = new HelpFashonQuestionFragment();
		for (int i = 0; i < typeList.size(); i++) {
			fragAll = HelpFashonQuestionFragment
					.newInstance(typeList.get(i).arrdata);
			fragments.add(fragAll);
		}

		viewPager.setAdapter(new HelpListPagerAdapter(getSupportFragmentManager(), fragments));

		viewPager.setOnPageChangeListener(new PageChangeListener());

		viewPager.setCurrentItem(index);

	}

	/**
	 * Page count and pages come from the list given to the two-argument constructor, which is the
	 * one setupPager uses.
	 */
	public class HelpListPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;

		public HelpListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public HelpListPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragList) {
			super(fm);
			this.fragments = fragList;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * Maps indices 0 to 4 to their tab and returns null for any other index.
	 */
	private TextView getTabView(int id) {
		TextView tabView = null;
		switch (id) {
		case 0:
			tabView = tabs[0];
			break;
		case 1:
			tabView = tabs[1];
			break;
		case 2:
			tabView = tabs[2];
			break;
		case 3:
			tabView = tabs[3];
			break;
		case 4:
			tabView = tabs[4];
			break;
		default:
			break;
		}
		return tabView;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Slides the underline from the old tab's offset to the new one, then swaps the text
		 * colors. For example, with tabWidth 360 and a move from tab 0 to tab 2, the line slides
		 * from x 0 to x 720, and setFillAfter keeps it there.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = new TranslateAnimation(currentTab * tabWidth,
					tabWidth * position, 0, 0);

			getTabView(currentTab).setTextColor(
					resources.getColor(R.color.black));
			currentTab = position;
			getTabView(currentTab).setTextColor(
					resources.getColor(R.color.action_bar));
			tabLayout.setBackgroundColor(getResources().getColor(R.color.white));

			animation.setFillAfter(true);
			animation.setDuration(300);
			tabLine.startAnimation(animation);
		}
	}

	/**
	 * Splits the screen width evenly among the categories; for example, 1080 px across 3
	 * categories gives 360 px per tab, and zero categories gives one full-width tab.
	 */
	private void updateTabLine() {
		// 重绘下面划的那条线
		tabLine = (ImageView) findViewById(R.id.imgTabSellLine);
		WindowManager wm = this.getWindowManager();
		int tabLineWidth = 0;
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;

		if (recvPackage.typearr.length != 0) {
			tabWidth = width / (recvPackage.typearr.length);
			tabLineWidth = tabWidth;
		} else {
			tabWidth = width;
			tabLineWidth = tabWidth;
		}
		float density = resources.getDisplayMetrics().density;
		// Converts 2 dp to pixels, rounded; at density 3 this is (int)(6 + 0.5) = 6 px.
		int height = (int) (2.f * density + .5f);

		LayoutParams fl = new LayoutParams(tabLineWidth, height);
		tabLine.setLayoutParams(fl);
	}

	public void loadHelp() {
		stateView.setState(LoadingView.STATE_LOADING);

		HelpApi.modifyHelp(new HelpSendPackage(), new ResponseListener<HelpRecvPackage>() {

			@Override
			public void onResponse(HelpRecvPackage response, XltError error) {
				handleLoad(response, error);
			}

			public void handleLoad(HelpRecvPackage hrp, XltError error) {
				// Content is shown first, then replaced by the empty or fail state below when no
				// package arrived.
				stateView.setState(LoadingView.STATE_CONTENT);

				if (error == null && hrp != null) {
					recvPackage = hrp;
					// Each category index selects a tab slot, so a response may hold at most five
					// categories.
					for (int i = 0; i < hrp.typearr.length; i++) {
						tabs[i].setVisibility(View.VISIBLE);
						tabs[i].setText(recvPackage.typearr[i].type);
						typeList.add(hrp.typearr[i]);
						for (int j = 0; j < hrp.typearr[i].arrdata.length; j++) {
						}
					}

					// The underline is sized before the pager is built, so tabWidth is ready when
					// the first page change happens.
					updateTabLine();
					setupPager(0);
				} else if (error == null) {
					stateView.setState(LoadingView.STATE_EMPTY);
				} else {
					stateView.setState(LoadingView.STATE_FAIL);
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
