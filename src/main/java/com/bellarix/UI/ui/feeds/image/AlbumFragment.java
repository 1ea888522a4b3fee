/*
 * Shows albums in a ListView through an inner adapter that reads the albums field directly.
 * setAlbums therefore only swaps the list, and notifies the adapter if the view already exists. A
 * row click reports just the position to the listener, which must map it back to the list it
 * supplied. The back button pops the fragment back stack.
 */
package com.bellarix.UI.ui.feeds.image;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 相册列表：封面、名称、张数，点一个相册即选中
 */
public class AlbumFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();

	private OnAlbumSelectedListener onAlbumSelectedListener;

	private AlbumAdapter adapter;

	public static AlbumFragment newInstance(Bundle args) {
		AlbumFragment fragment = new AlbumFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
		this.onAlbumSelectedListener = listener;
	}

	public void setAlbums(ArrayList<AlbumBean> albums) {
		// Null becomes an empty list, so the adapter's size and get calls stay valid.
		this.albums = albums != null ? albums : new ArrayList<AlbumBean>();
		// Before onCreateView there is no adapter; the new list is read when the adapter is
		// created.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_album, container, false);
		rootView.findViewById(R.id.iv_album_back).setOnClickListener(this);
		ListView listView = (ListView) rootView.findViewById(R.id.lv_album);
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_album_back) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onAlbumSelectedListener != null)
			onAlbumSelectedListener.onAlbumSelected(position);
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public AlbumBean getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled and inflated only when no view is offered, so every field below is
			// reset on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
			}
			ImageView coverImage = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			TextView nameText = (TextView) convertView.findViewById(R.id.tv_album_name);
			TextView countText = (TextView) convertView.findViewById(R.id.tv_album_count);
			AlbumBean album = getItem(position);
			nameText.setText(album.getName());
			countText.setText(getString(R.string.album_image_count, album.getMedias().size()));
			// With no cover path, any pending load is cancelled and the image cleared, so a
			// recycled row never shows another album's cover.
			if (TextUtils.isEmpty(album.getPath())) {
				ImageLoader.getInstance().cancelDisplayTask(coverImage);
				coverImage.setImageDrawable(null);
			} else {
				ImageLoader.getInstance().displayImage("file://" + album.getPath(), coverImage, ImageOptions.defaultOptions);
			}
			return convertView;
		}
	}

	public interface OnAlbumSelectedListener {

		void onAlbumSelected(int position);
	}
}
