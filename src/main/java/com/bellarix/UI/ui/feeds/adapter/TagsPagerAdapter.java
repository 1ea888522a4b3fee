/*
 * Splits a tag array into pages of up to six tags and supplies one FeedsTagFragment grid per page.
 * Each fragment needs its host activity to implement TagSelectionListener, which receives tag
 * clicks and supplies the currently selected tag for highlighting.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seldevan.base.ui.BaseFragment;
import com.bellarix.UI.R;

public class TagsPagerAdapter extends FragmentPagerAdapter {

    private final static int PAGE_SIZE = 6;

    private String tags[];
    private int pageCount;

    public TagsPagerAdapter(FragmentManager fm, String[] tags) {
        super(fm);
        this.tags = tags;

        if (tags == null || tags.length == 0) {
            pageCount = 0;
        } else {
            // Integer division plus one page for any remainder, e.g. 13 tags give 2 full pages
            // plus 1, so 3 pages; null or empty arrays give 0 pages.
            pageCount = tags.length / PAGE_SIZE;
            pageCount += (tags.length % PAGE_SIZE == 0) ? 0 : 1;
        }

    }

    @Override
    public Fragment getItem(int position) {
        return createPageFragment(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    private Fragment createPageFragment(int position) {
        // The last page may be short, e.g. position 2 of 13 tags gives end = min(18, 13) = 13 and
        // an array of 13 - 12 = 1 tag.
        int end = Math.min((position + 1) * PAGE_SIZE, tags.length);

        String[] items = new String[end - position * PAGE_SIZE];
        for (int i = position * PAGE_SIZE, j = 0; i < end; i++, j++) {
            items[j] = tags[i];
        }
        return FeedsTagFragment.newInstance(items);
    }

    /**
     * Shows one page of tags in a grid, highlights the listener's selected tag, and forwards item
     * clicks to the host activity.
     */
    public static class FeedsTagFragment extends BaseFragment implements GridView.OnItemClickListener {

        private TagSelectionListener listener;
        private GridView gridView;
        private FeedsTagAdapter adapter;

        public interface TagSelectionListener {
            void onTagClicked(View view);

            String getSelectedTag();
        }

        public FeedsTagFragment() {
            super();
        }

        @Override
        public void onAttach(Activity activty) {
            super.onAttach(activty);
            // The host activity must implement TagSelectionListener; attaching to any other
            // activity throws IllegalArgumentException.
            if (activty instanceof TagSelectionListener) {
                listener = (TagSelectionListener) activty;
            } else {
                throw new IllegalArgumentException(activty + " must implement interface " + TagSelectionListener.class
                        .getSimpleName());
            }
        }

        /**
         * The page's tags travel in the fragment arguments under "feeds_tags", which onCreateView
         * reads back, so a fragment recreated by the fragment manager still has its tags.
         */
        public static FeedsTagFragment newInstance(String[] tags) {
            FeedsTagFragment fragment = new FeedsTagFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArray("feeds_tags", tags);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        protected void onInvisible() {
            super.onInvisible();
            // Resyncs this grid's highlight with the listener's current selection, so a tag chosen
            // on another page is reflected here.
            adapter.setSelectedTag(listener.getSelectedTag());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            String[] tags = getArguments().getStringArray("feeds_tags");
            View v = inflater.inflate(R.layout.fragment_feeds_tags_pager, container, false);
            gridView = (GridView) v.findViewById(R.id.list);
            adapter = new FeedsTagAdapter(getActivity(), tags, listener.getSelectedTag());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked cell view itself is handed to the listener, which decides what selection
            // it means.
            if (listener != null) {
                listener.onTagClicked(view);
            }
        }
    }
}
