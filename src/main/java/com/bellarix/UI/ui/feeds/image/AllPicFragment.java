/*
 * Shows one album's media as a grid of checkable thumbnails. Selection state and limits live in
 * the host activity through PickerConfig; onAttach requires a CameraAlbumListener host and uses it
 * as config and, when it implements PicItemListener, as listener, unless setters filled them
 * first. showAlbum may come before or after the view exists: it stores the album, and bindAlbum
 * shows it on view creation or at once. In browse mode a camera cell sits at index 0, shifting
 * grid indices one past the album's media list.
 */
package com.bellarix.UI.ui.feeds.image;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 一个相册里的图片网格：勾选图片（不超过上限）、点图片进入预览、预览已选、使用；
 * 从发动态页选图（FROM_BROWSE）时第一格是拍照
 */
public class AllPicFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set through setPickerConfig before attach, otherwise filled from the host in onAttach.
	 */
	private PickerConfig config;

	private PicItemListener listener;

	private CameraAlbumListener host;

	private AlbumBean album;

	/**
	 * Passed back to the listener with each item click so it can find the album in the album list.
	 */
	private int albumPosition;

	private GridView gridView;

	private TextView albumText;

	private TextView countText;

	private Button useButton;

	private LoadingView loadingView;

	private PicAdapter adapter;

	/**
	 * Cell height in pixels: screen width divided by the column count, making cells roughly
	 * square.
	 */
	private int itemSize;

	public static AllPicFragment newInstance() {
		return new AllPicFragment();
	}

	public void setPickerConfig(PickerConfig config) {
		this.config = config;
	}

	public void setPicItemListener(PicItemListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without CameraAlbumListener is rejected at attach time, since camera and album
		// clicks always go to host.
		if (activity instanceof CameraAlbumListener)
			host = (CameraAlbumListener) activity;
		else {
			throw new IllegalArgumentException(activity + " must implement interface "
					+ CameraAlbumListener.class.getSimpleName());
		}
		// Values set before attach win; the activity only fills what is still null.
		if (config == null)
			config = host;
		if (listener == null && activity instanceof PicItemListener)
			listener = (PicItemListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_all_pic, container, false);
		gridView = (GridView) rootView.findViewById(R.id.gv_all_pic);
		albumText = (TextView) rootView.findViewById(R.id.tv_all_pic_album);
		countText = (TextView) rootView.findViewById(R.id.tv_all_pic_count);
		useButton = (Button) rootView.findViewById(R.id.btn_all_pic_use);

		rootView.findViewById(R.id.iv_all_pic_back).setOnClickListener(this);
		rootView.findViewById(R.id.tv_all_pic_preview).setOnClickListener(this);
		albumText.setOnClickListener(this);
		useButton.setOnClickListener(this);
		// The use button reads as a post action when opened from the post page and as send
		// otherwise.
		if (config.getSourceType() == AllPicBrowserActivity.FROM_POST) {
			useButton.setText(R.string.post_action);
		} else
			useButton.setText(R.string.image_send);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// getNumColumns can return AUTO_FIT (-1) or 0 before layout, so Math.max keeps the divisor
		// at least 1. Example: 1080 px wide with 4 columns gives 270 px cells.
		itemSize = dm.widthPixels / Math.max(1, gridView.getNumColumns());
		adapter = new PicAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		loadingView = new LoadingView(gridView, rootView.findViewById(R.id.all_pic_loading), this, this);
		// Shows the album if showAlbum already ran, otherwise the loading state until it does.
		bindAlbum();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With gridView null, showAlbum only records the album until the view is created again.
		gridView = null;
	}

	/**
	 * 显示一个相册；界面还没建立时先记下，建立后显示
	 * 
	 * @param position
	 *            相册在相册列表中的位置
	 */
	public void showAlbum(AlbumBean album, int position) {
		this.album = album;
		this.albumPosition = position;
		if (gridView != null) {
			bindAlbum();
			// A newly shown album starts scrolled to its first cell.
			gridView.setSelection(0);
		}
	}

	private void bindAlbum() {
		// The count is updated even without an album, because the selection lives in config, not
		// in the album.
		updateSelectedCount();
		if (album == null) {
			loadingView.setState(LoadingView.STATE_LOADING); // 还在读取相册
			return;
		}
		albumText.setText(album.getName());
		adapter.notifyDataSetChanged();
		// getCount includes the camera cell, so in browse mode an empty album still shows content
		// rather than the empty state.
		loadingView.setState(adapter.getCount() > 0 ? LoadingView.STATE_CONTENT : LoadingView.STATE_EMPTY);
	}

	private boolean hasCamera() {
		return config.getSourceType() == AllPicBrowserActivity.FROM_BROWSE;
	}

	private void updateSelectedCount() {
		countText.setText(getString(R.string.image_select_count, config.getSelectedMedias().size(),
				config.getMaxSelectable()));
	}

	/**
	 * Runs after the CheckBox has toggled itself, so isChecked is the new state. Example: with a
	 * limit of 9 and 9 selected, checking a tenth reverts the box and shows the limit toast;
	 * contains checks keep the shared list free of duplicates.
	 */
	private void toggleSelection(int index, CheckBox checkBox) {
		MediaBean media = adapter.getItem(index);
		if (media == null)
			return;
		boolean selected = checkBox.isChecked();
		ArrayList<MediaBean> selectedMedias = config.getSelectedMedias();
		if (selected && !selectedMedias.contains(media) && selectedMedias.size() >= config.getMaxSelectable()) {
			checkBox.setChecked(false);
			Toast.makeText(getActivity(), getString(R.string.image_beyong_limit, config.getMaxSelectable()),
					Toast.LENGTH_SHORT).show();
			return;
		}
		media.setSelected(selected);
		if (selected) {
			if (!selectedMedias.contains(media))
				selectedMedias.add(media);
		} else {
			selectedMedias.remove(media);
		}
		updateSelectedCount();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_all_pic_back) {
			getActivity().finish();
		} else if (id == R.id.tv_all_pic_album) {
			host.onAlbumClick();
		} else if (id == R.id.tv_all_pic_preview) {
			if (listener != null)
				listener.onPreviewAllClick();
		} else if (id == R.id.btn_all_pic_use) {
			if (listener != null)
				listener.onUseClick(config.isOriginal());
		} else if (id == R.id.cb_all_pic_item) {
			// The tag is the grid index stored in getView, so getItem applies the camera offset.
			toggleSelection((Integer) v.getTag(), (CheckBox) v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// In browse mode cell 0 is the camera; other indices go to the listener unadjusted, still
		// counting the camera cell.
		if (hasCamera() && index == 0) {
			host.onCameraClick(); // 拍照
		} else if (listener != null) {
			listener.onItemClick(view, albumPosition, index);
		}
	}

	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (album == null)
				return 0;
			// Example: 5 media in browse mode give 6 cells, the first being the camera.
			return album.getMedias().size() + (hasCamera() ? 1 : 0);
		}

		@Override
		public MediaBean getItem(int index) {
			// In browse mode index 0 maps to -1 and returns null, which getView treats as the
			// camera cell.
			int i = hasCamera() ? index - 1 : index;
			if (album == null || i < 0 || i >= album.getMedias().size())
				return null;
			return album.getMedias().get(i);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_pic, parent, false);
				// New cells get a fixed height of itemSize, while width follows the grid column.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_all_pic_item);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_all_pic_item);
			MediaBean media = getItem(index);
			if (media == null) {
				// 拍照
				ImageLoader.getInstance().cancelDisplayTask(imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(R.drawable.all_pic_camera);
				checkBox.setVisibility(View.GONE);
			} else {
				// The thumbnail is preferred when present, else the full image path is loaded as a
				// file URI.
				String path = TextUtils.isEmpty(media.getThumbnailPath()) ? media.getPath() : media.getThumbnailPath();
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("file://" + path, imageView, ImageOptions.defaultOptions);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(media.isSelected());
				// Tag and listener are set on every bind because cells are recycled for different
				// indices.
				checkBox.setTag(Integer.valueOf(index));
				checkBox.setOnClickListener(AllPicFragment.this);
			}
			return convertView;
		}
	}

	/**
	 * 选图的设置与已选的图片，由宿主 Activity 提供
	 */
	public interface PickerConfig {

		/**
		 * 从哪里打开：AllPicBrowserActivity.FROM_BROWSE、FROM_POST……
		 */
		int getSourceType();

		int getMaxSelectable();

		ArrayList<MediaBean> getSelectedMedias();

		boolean isOriginal();

		void setOriginal(boolean isOriginal);
	}

	/**
	 * 宿主 Activity：拍照与切换相册
	 */
	public interface CameraAlbumListener extends PickerConfig {

		/**
		 * 点了拍照格子
		 */
		void onCameraClick();

		/**
		 * 点了相册名，打开相册列表
		 */
		void onAlbumClick();
	}

	/**
	 * 图片格子与底栏的点击
	 */
	public interface PicItemListener {

		/**
		 * @param position
		 *            当前相册在相册列表中的位置
		 * @param index
		 *            点中的格子
		 */
		void onItemClick(View view, int position, int index);

		void onPreviewAllClick();

		void onUseClick(boolean isOriginal);
	}
}
