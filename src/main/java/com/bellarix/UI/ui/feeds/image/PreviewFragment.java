/*
 * A full-screen pager previews a list of media files and lets the user mark each one as selected,
 * toggle an "original" flag and confirm the choice. The attached activity must implement
 * AllPicFragment.CameraAlbumListener, and it owns the shared selection list, the original flag,
 * the selection limit and the source type, which this fragment reads and changes directly. Items
 * come from loadAlbum or, if no album was set, from a copy of the host's current selection, and
 * initPager binds them to a PictureAdapter. selectedMap keeps each path's check state so that
 * onPageSelected can restore the checkbox when paging, while updateSelection adds the current item
 * to the host list or removes it and adjusts totalSize.
 */
package com.bellarix.UI.ui.feeds.image;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class PreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private final static String TAG = PreviewFragment.class.getSimpleName();

	/**
	 * Bytes per kilobyte; formatSize squares it to get the megabyte threshold of 1048576.
	 */
	private static final int KB_SIZE = 1024;
	private Button useButton;
	private CheckBox originalCheckBox;
	private CheckBox selectCheckBox;
	private TextView titleText;
	/**
	 * Set in onAttach; most methods dereference it without a null check, so they only work once
	 * the fragment is attached.
	 */
	private AllPicFragment.CameraAlbumListener host;
	private AlbumBean album;
	private ImageView backImage;
	private View originalLayout;
	private ProgressBar progressBar;
	private TextView selectedCountText;
	private PictureAdapter adapter;
	/**
	 * When false, onPageSelected leaves the title text unchanged.
	 */
	private boolean showCount;

	/**
	 * loadAlbum replaces this with the album's own list, and the adapter holds the same reference,
	 * so both see the same items.
	 */
	private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();

	/**
	 * Read only by initPager, so it must be set before the view is created.
	 */
	private int startPosition;

	private static final String KEY_IS_LOCKED = "isLocked";
	/**
	 * Running sum of getmSize() over selected items, raised in loadAlbum and changed by
	 * updateSelection.
	 */
	private int totalSize;
	/**
	 * While null, the use button does nothing.
	 */
	private com.bellarix.UI.ui.feeds.image.AllPicFragment.PicItemListener listener = null;
	private HackyViewPager viewPager;

	public void setListener(com.bellarix.UI.ui.feeds.image.AllPicFragment.PicItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Keyed by media path; a missing key is treated as unchecked by onPageSelected.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast with IllegalArgumentException, because every later callback needs the host's
		// selection list and flags.
		if (getActivity() instanceof AllPicFragment.CameraAlbumListener)
			host = (AllPicFragment.CameraAlbumListener) getActivity();
		else {
			throw new IllegalArgumentException(activity + " must implement interface "
					+ AllPicFragment.CameraAlbumListener.class.getSimpleName());
		}
	}

	/**
	 * Constructs new instance of PreviewFragment
	 * 
	 * @param args
	 *            Arguments to be passed to fragment arguments
	 */
	public static PreviewFragment newInstance(Bundle args) {
		PreviewFragment fragment = new PreviewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pic_preview, container, false);
		initViews(rootView);
		initPager();
		// Restores the pager lock that onSaveInstanceState wrote under KEY_IS_LOCKED.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(KEY_IS_LOCKED, false);
			viewPager.setLocked(isLocked);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void loadAlbum(AlbumBean album) {
		if (album == null)
			return;
		this.album = album;
		mediaList = album.getMedias();
		if (host == null)
			return; // 还没 attach：initPager 时再载入
		// Seeds selectedMap from the host's list, skipping entries whose own flag is false, and
		// adds each one's size to totalSize.
		for (MediaBean bean : host.getSelectedMedias()) {
			if (bean.isSelected()) {
				selectedMap.put(bean.getPath(), true);
				totalSize += bean.getmSize();
			}
		}
		// update the adapter
		if (adapter != null) {

			adapter.notifyDataSetChanged();
		}

		// Resets the title to position one, e.g. "1/5" for five items; initPager may replace it
		// with the album name.
		titleText.setText("1/" + mediaList.size());
	}

	public void setStartPosition(int position) {
		this.startPosition = position;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_picture_preview_back || v.getId() == R.id.tv_picture_preview_title) {

			// Pops this fragment if it was pushed on the back stack; otherwise it closes the whole
			// activity.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {

				getActivity().finish();
			}

		} else if (v.getId() == R.id.preview_cb) {
			toggleOriginal();
		} else if (v.getId() == R.id.preview_relayout_original) {
			toggleOriginal();
			// The checkbox flips its own state on a click, but a tap on the surrounding layout
			// does not, so it is set again from the host flag.
			originalCheckBox.setChecked(host.isOriginal());
		} else if (v.getId() == R.id.btn_use) {

			if (listener != null) {

				// An empty selection shows a toast instead of calling the listener.
				if (host.getSelectedMedias().size() == 0 && getActivity() != null) {
					Toast.makeText(getActivity(), R.string.image_select_nothing, Toast.LENGTH_SHORT).show();
				} else {

					listener.onUseClick(host.isOriginal());
				}
			}

		}
		else if (v.getId() == R.id.cb_picture_preview_select)
		{
			// The checkbox has already flipped when this runs, so isChecked() true means an
			// attempt to add. With a limit of 9 and 9 selected, the tick is undone and a toast
			// shows; unchecking at the limit passes through.
			if (host.getSelectedMedias().size() >= host.getMaxSelectable()) {
				if (selectCheckBox.isChecked() && getActivity() != null) {
					selectCheckBox.setChecked(false);
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.image_beyong_limit,
									host.getMaxSelectable()),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			int index = viewPager.getCurrentItem();
			// The new state is recorded per path before the host list is updated, so paging back
			// shows it.
			selectedMap.put(mediaList.get(index).getPath(), selectCheckBox.isChecked());
			updateSelection(selectCheckBox.isChecked());
			updateSelectedCount();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The check mark comes from selectedMap rather than the bean's own flag.
		if (selectedMap.containsKey(mediaList.get(position).getPath())
				&& selectedMap.get(mediaList.get(position).getPath())) {
			selectCheckBox.setChecked(true);
		} else {
			selectCheckBox.setChecked(false);
		}

		if (host.isOriginal()) {
			originalCheckBox.setChecked(true);
		} else {
			originalCheckBox.setChecked(false);
		}
		if (showCount)
			titleText.setText(new StringBuilder(String.valueOf(position + 1)).append("/").append(mediaList.size())
					.toString());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the lock flag is saved; the restored view reads it back in onCreateView.
		if (isPagerLockable())
			outState.putBoolean(KEY_IS_LOCKED, viewPager.isLocked());
		super.onSaveInstanceState(outState);
	}
	
	private void initViews(View rootView) {
		viewPager = (HackyViewPager) rootView.findViewById(R.id.galleryViewPager_image_viewer);
		useButton = (Button) rootView.findViewById(R.id.btn_use);
		originalCheckBox = (CheckBox) rootView.findViewById(R.id.preview_cb);
		titleText = (TextView) rootView.findViewById(R.id.tv_picture_preview_title);
		selectCheckBox = (CheckBox) rootView.findViewById(R.id.cb_picture_preview_select);
		backImage = (ImageView) rootView.findViewById(R.id.iv_picture_preview_back);
		originalLayout = rootView.findViewById(R.id.preview_relayout_original);
		progressBar = (ProgressBar) rootView.findViewById(R.id.compress_progressbar);
		selectedCountText = (TextView) rootView.findViewById(R.id.image_selected);
		
		viewPager.setOnPageChangeListener(this);
		originalCheckBox.setOnClickListener(this);
		selectCheckBox.setOnClickListener(this);
		backImage.setOnClickListener(this);
		titleText.setOnClickListener(this);
		originalLayout.setOnClickListener(this);
		useButton.setOnClickListener(this);
		// Source type 1 labels the button as a post action; every other value uses the send label.
		if (host.getSourceType() == 1) {
			useButton.setText(R.string.post_action);
		} else
			useButton.setText(R.string.image_send);

		updateSelectedCount();

	}

	private void initPager() {
		// Without an album, the pager shows a new list filled from the host's selection, so later
		// removals from that selection do not shrink the pager.
		AlbumBean album = this.album;
		if (album == null) {
			album = new AlbumBean();
			ArrayList<MediaBean> all = new ArrayList<MediaBean>();
			all.addAll(host.getSelectedMedias());
			album.setMedias(all);
		}
		loadAlbum(album);
		// An album name takes the place of the "1/N" title set by loadAlbum.
		if (this.album != null && this.album.getName() != null)
			titleText.setText(this.album.getName());
		originalCheckBox.setChecked(host.isOriginal());
		adapter = new PictureAdapter(getActivity(), mediaList);
		viewPager.setAdapter(adapter);
		// Jumps without animation; the bounds check below covers a start position past the end.
		viewPager.setCurrentItem(startPosition, false);

		if (startPosition < mediaList.size()) {
			selectCheckBox.setChecked(mediaList.get(startPosition).isSelected());
		}
	}

	/**
	 * updateSelection is called only when the checkbox differs from the recorded state, so the
	 * same bean is not added to the host list twice; an unrecorded path always applies the
	 * checkbox state.
	 */
	private void syncCurrentSelection() {
		int index = viewPager.getCurrentItem();
		// apply the checkbox state when it differs from the recorded one
		if (!selectedMap.containsKey(mediaList.get(index).getPath())) {
			updateSelection(selectCheckBox.isChecked());
		} else {
			if (selectCheckBox.isChecked() != selectedMap.get(mediaList.get(index).getPath())) {
				updateSelection(selectCheckBox.isChecked());
			}
		}
		mediaList.get(index).setSelected(selectCheckBox.isChecked());
		selectedMap.put(mediaList.get(index).getPath(), selectCheckBox.isChecked());
	}

	private void updateSelectedCount() {
		selectedCountText.setText(getString(R.string.image_select_count, host.getSelectedMedias().size(),
				host.getMaxSelectable()));
	}

	/**
	 * Works on the item at the pager's current page. Removal is skipped when the host list is
	 * empty, so totalSize is not lowered for nothing.
	 */
	private void updateSelection(boolean selected) {
		int index = viewPager.getCurrentItem();
		int size = mediaList.get(index).getmSize();

		mediaList.get(index).setSelected(selected);
		if (selected) {

			host.getSelectedMedias().add(mediaList.get(index));
			totalSize += size;
		} else {
			if (host.getSelectedMedias().size() != 0) {
				host.getSelectedMedias().remove(mediaList.get(index));
				totalSize -= size;
			}
		}
	}

	/**
	 * Flips the host's original flag. Below the limit, turning it on also ticks the current item
	 * before syncing; at the limit, the selection is left unchanged.
	 */
	private void toggleOriginal() {
		host.setOriginal(!host.isOriginal());
		if (host.getSelectedMedias().size() < host.getMaxSelectable()) {
			if (host.isOriginal()) {

				selectCheckBox.setChecked(true);
			}

			syncCurrentSelection();
		}
		updateSelectedCount();
	}

	/**
	 * 计算图片大小
	 */
	private String formatSize(int m) {
		// Sizes of at most 1024 give an empty string; 1536 gives "(1K)" by integer division;
		// 2097152 gives "(2.00M)".
		String size = "";
		if (m > (KB_SIZE * KB_SIZE)) {
			size = "(" + new DecimalFormat("##0.00").format(m * 1.0F / (KB_SIZE * KB_SIZE)) + "M)";
		} else if (m > KB_SIZE) {
			size = "(" + (m / KB_SIZE) + "K)";
		}
		return size;
	}

	/**
	 * 判断ViewPager是否支持锁定
	 */
	private boolean isPagerLockable() {
		// Guards the viewPager.isLocked() call made while saving state.
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	/**
	 * Each page is a PhotoView: viewCache maps positions to live views, and recycledViews holds
	 * views taken off the pager for reuse.
	 */
	public class PictureAdapter extends PagerAdapter implements View.OnClickListener {

		LinkedList<PhotoView> recycledViews = new LinkedList<PhotoView>();

		Map<Integer, PhotoView> viewCache = new HashMap<Integer, PhotoView>();

		ArrayList<MediaBean> items = new ArrayList<MediaBean>();

		Context context;

		public PictureAdapter(Context context, ArrayList items) {

			this.context = context;

			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			// Only cached positions are handled; the view leaves the pager and goes into the reuse
			// pool.
			if (viewCache.get(position) != null) {
				PhotoView photoView = viewCache.remove(position);

				((ViewPager) container).removeView(photoView);

				recycledViews.addLast(photoView);

			}

		}

		private void loadItem(int position, View container) {
			PhotoView photoView = null;

			// A pooled view is reused only once three or more are waiting; otherwise a new
			// PhotoView is built.
			if (recycledViews.size() >= 3)
				photoView = recycledViews.poll();

			if (photoView == null) {

				photoView = new PhotoView(context);

				// The click listener is set only on new views; reused ones keep it.
				photoView.setOnClickListener(this);
			}

			MediaBean item = items.get(position);

			// An empty path falls back to the thumbnail path.
			String path = TextUtils.isEmpty(item.getPath()) ? item.getThumbnailPath() : item.getPath();

			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			// Before layout the container reports zero size, so the screen metrics are used
			// instead.
			int width = container.getWidth() <= 0 ? dm.widthPixels : container.getWidth();

			int height = container.getHeight() <= 0 ? dm.heightPixels : container.getHeight();

			photoView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			ImageLoader.getInstance().displayImage("file://" + path, photoView, ImageOptions.defaultOptions);

			// onClick reads this tag to find which item was tapped.
			photoView.setTag(Integer.valueOf(position));

			viewCache.put(position, photoView);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view, so identity is enough.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A cached view is reused; only an uncached position builds or recycles one.
			if (viewCache.get(position) == null)

				loadItem(position, container);
			View view = viewCache.get(position);

			view.setTag(Integer.valueOf(position));

			((ViewPager) container).addView(view, 0);

			return view;
		}

		public View getCachedView(int position) {

			return viewCache.get(position);
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept across recreation; pages are rebuilt from the list.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void onClick(View v) {
			// Tapping an image toggles its selection the same way as the checkbox, refusing a new
			// selection at the limit; a tag of -1 or past the list end is ignored.
			if (v.getTag() != null) {
				int index = (Integer) v.getTag();
				if (index != -1 && index < mediaList.size()) {
					boolean selected = !mediaList.get(index).isSelected();
					if (selected && host.getSelectedMedias().size() >= host.getMaxSelectable()
							&& PreviewFragment.this.getActivity() != null) {
						selectCheckBox.setChecked(false);
						Toast.makeText(
								PreviewFragment.this.getActivity(),
								PreviewFragment.this.getResources().getString(
										R.string.image_beyong_limit, host.getMaxSelectable()),
								Toast.LENGTH_SHORT).show();
						return;
					}
					mediaList.get(index).setSelected(selected);
					selectCheckBox.setChecked(selected);
					selectedMap.put(mediaList.get(index).getPath(), selected);
					updateSelection(selected);
					updateSelectedCount();
				}
			}
		}

	}
}
