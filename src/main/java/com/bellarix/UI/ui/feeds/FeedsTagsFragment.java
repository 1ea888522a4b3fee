/*
 * Shows a paged strip of post tags, with a row of radio-button dots that follow the current page.
 * onAttach requires the host activity to implement OnCheckedChangeListener and keeps a reference
 * to it. onCreateView, which runs after attach, hands that listener to the "tag_first" check box
 * and then checks the box. The page titles are a fixed "add" label followed by the labels from the
 * stored login response. Each dot's view id is set to its page index, so the page listener can
 * select a dot with dots.check(position).
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldevan.base.server.UserService;
import com.seldevan.base.ui.BaseFragment;
import com.bellarix.UI.ui.feeds.adapter.TagsPagerAdapter;
import com.bellarix.UI.R;

public class FeedsTagsFragment extends BaseFragment {

	public static FeedsTagsFragment newInstance() {
		return new FeedsTagsFragment();
	}

	protected ViewPager pager;
	protected RadioGroup dots;
	private CompoundButton.OnCheckedChangeListener checkListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_feeds_tags_container, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// This listener is set before the dot group is looked up, which is why it guards against a
		// null group.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (dots != null) {
					dots.check(position);
				}
			}
		});
		dots = (RadioGroup) view.findViewById(R.id.dots);

		final CheckBox v = (CheckBox) view.findViewById(R.id.tag_first);
		v.setOnCheckedChangeListener(checkListener);
		// The box is checked after the listener is attached, so the host activity gets the change
		// if the box starts unchecked.
		v.setChecked(true);
		setupPager();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof CompoundButton.OnCheckedChangeListener)) {
			throw new IllegalArgumentException(activity + " must implement interface "
					+ CompoundButton.OnCheckedChangeListener.class.getSimpleName());
		}
		checkListener = (CompoundButton.OnCheckedChangeListener) activity;
	}

	private void setupPager() {
		String[] dynaimLabels = UserService.loginResponse.getDynaimLabels();

		// One extra slot holds the "add" label at index 0. For example, two login labels give
		// three tags: login label 0 goes to index 1 and login label 1 to index 2.
		String[] tags = new String[dynaimLabels.length + 1];
		tags[0] = getResources().getString(R.string.post_type_tag_add);
		for (int i = 1; i <= dynaimLabels.length; i++) {
			tags[i] = dynaimLabels[i - 1];
		}
		TagsPagerAdapter adapter = new TagsPagerAdapter(getChildFragmentManager(), tags);
		pager.setAdapter(adapter);
		setupDots(adapter.getCount());
		pager.setCurrentItem(0);
	}

	Runnable pendingTask;

	private void setupDots(int count) {
		dots.removeAllViews();
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater in = getActivity().getLayoutInflater();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) in.inflate(R.layout.rb_red_dot, dots, false);
			rb.setId(i);
			dots.addView(rb, params);
		}
		dots.check(0);
	}
}
