/*
 * Runs the screen for writing a feed post, either a new post aimed at a target passed in a
 * PostToParam or an edit of an existing feed fetched by guid. onCreate picks the mode: new posts
 * open a media picker right away, while edits load the feed asynchronously and then fill the
 * editor, grid and time. Picker and preview results come back through onActivityResult into the
 * private MediaAdapter, and hasContent re-checks text and media after each change to enable the
 * post button. The emoji panel, keyboard and type bars are switched by onResize together with two
 * runnables posted to the main-thread handler, sharing the emojiPanelShown, emojiSwitching and
 * keyboardHeight flags. Submitting builds or updates a Feeds object, hands it to
 * FeedsService.saveDraft and closes the screen.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.util.TimeUtil;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.ResizeRelativeLayout;
import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.adapter.FeedsTagAdapter;
import com.bellarix.UI.ui.feeds.adapter.TagsPagerAdapter;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.ui.widget.dialog.DynamicFragmentDialog;
import com.bellarix.UI.ui.widget.dialog.TimePopupWindow;
import com.bellarix.UI.video.AllVideoBrowserActivity;
import com.bellarix.UI.video.VideoPlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * All listener callbacks land on this one activity, so clicks, picker results, resize events and
 * tag choices all read and write the same fields declared below.
 */
public class FeedsPostActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		CompoundButton.OnCheckedChangeListener, ResizeRelativeLayout.OnResizeRelativeListener,
		FeedsEmojiFragment.OnEmojiconBackspaceClickedListener,
		TagsPagerAdapter.FeedsTagFragment.TagSelectionListener,
		DynamicFragmentDialog.OnDynamicFragmentDialogListener,
		EmojiconGridFragment.OnEmojiconClickedListener {
	/**
	 * Opens the screen in edit mode; because no PostToParam extra is set, onCreate reads the guid
	 * and passes dtype on to FeedsService.fetchFeeds.
	 */
	public static void startForEdit(Context context, String guid, int dtype) {
		Intent intent = new Intent(context, FeedsPostActivity.class);
		intent.putExtra(KEY_EDIT_GUID, guid);
		intent.putExtra(FeedsPostActivity.DTYPE, dtype);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen for a new post; onCreate checks this extra first, so any edit extras on the
	 * same intent would be ignored.
	 */
	public static void startForPostTo(Context context, PostToParam postTo) {
		Intent intent = new Intent(context, FeedsPostActivity.class);
		intent.putExtra(KEY_POST_TO, postTo);
		context.startActivity(intent);
	}

	/**
	 * Each request code is matched in onActivityResult; cancelling REQUEST_PICK_IMAGE closes the
	 * whole screen, while cancelling the other requests does nothing.
	 */
	private final static int REQUEST_PICK_IMAGE = 1003;

	// more picture
	private final static int REQUEST_PICK_MORE = 1004;

	private final static int REQUEST_PREVIEW_MEDIA = 1005;

	private final static int REQUEST_ADD_TAG = 1006;
	
	/**
	 * Used both as the extra name for picker and preview results and as the key for saving the
	 * media list across recreation.
	 */
	public final static String KEY_SELECTED_PATH = "key_selected_path";

	public final static String KEY_POST_TO = "key_post_to";

	public final static String KEY_EDIT_GUID = "key_edit_guid";

	// 最多可选的图片
	public final static int MAX_MEDIA_COUNT = 9;

	/**
	 * Used when an edit intent carries no dtype extra.
	 */
	public final static int DEFAULT_DTYPE = 1;

	// tag of the grid cell that adds images or videos
	private static int ADD_BUTTON_TAG = 1;

	/**
	 * Replaced wholesale by initMediaGrid and by a preview result, so other code must not keep an
	 * old reference to it.
	 */
	private MediaAdapter mediaAdapter;

	private GridView mediaGrid;
	
	/**
	 * Stays null until it comes from the intent or from a loaded feed; click handlers, pickMedia
	 * and previewMedia return early while it is null.
	 */
	private PostToParam postTo;

	private TextView whenText, toText, emojiButton, tagButton,
			tagSelectedButton, bottomEmojiButton, bottomKeyboardButton,
			bottomTagButton, bottomTagSelectedButton; 
	
	/**
	 * Holds the feed being edited; it is reset to null before each load so that only the first
	 * response is applied, and submitFeeds writes into it directly.
	 */
	private Feeds feeds;

	private EmojiconEditText contentEdit;

	private CommonAlertDialog alertDialog, wifiDialog;

	private LinearLayout postLayout;

	private LoadingView loadingController;

	private ResizeRelativeLayout inputContainer;

	private View chatEmojiPanel, emojiContainer, postTypeBar;

	private Fragment emojiFragment, tagFragment;

	/**
	 * Set to 1 when the target's mediaType is 1 and to MAX_MEDIA_COUNT otherwise;
	 * MediaAdapter.getCount reads it to decide whether to show the add cell.
	 */
	private int maxMediaCount = MAX_MEDIA_COUNT;

	private String editGuid = null;

	/**
	 * Holder of the tag cell currently highlighted, so selectTag can clear its state when another
	 * tag is picked.
	 */
	private FeedsTagAdapter.TagViewHolder selectedTag = null;

	/**
	 * Currently chosen tag text; an empty value means no tag is set and submitFeeds then leaves
	 * dynatag unset.
	 */
	private String dynamicTag;

	/**
	 * Switched by onCheckedChanged; decides whether the chosen tag is shown and saved with the
	 * prefixed format or as plain text.
	 */
	private boolean firstTagMode = true;

	private int dtype;
	
	private TimePopupWindow timePopup = null;
	/**
	 * Set just before the popup is shown and cleared by its dismiss listener, so onBackPressed
	 * knows the first back press should only close the popup.
	 */
	private boolean timePopupShowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (null != intent) {
			postTo = (PostToParam) intent
					.getSerializableExtra(KEY_POST_TO);
			// Edit extras are read only when no post target was given, so the two modes never mix.
			if (null == postTo) {
				editGuid = intent.getStringExtra(KEY_EDIT_GUID);
				dtype = intent.getIntExtra(DTYPE, DEFAULT_DTYPE);
			}
		}
		// Without a target or a guid there is nothing to do, so the screen finishes before any
		// layout is inflated.
		if (postTo == null && TextUtils.isEmpty(editGuid)) {
			finish();
		} else {
			setContentView(R.layout.activity_feeds_post);
			initActionBar();
			initViews();
			if (postTo != null) {
				setupFromBundle(savedInstanceState);
			} else if (!TextUtils.isEmpty(editGuid)) {
				// The loading view is only created in edit mode; loadFeeds and its callback depend
				// on it being set.
				View loadingContainer = findViewById(R.id.loading_container);
				loadingController = new LoadingView(postLayout,
						loadingContainer, this, this);
				loadFeeds();
				// Removing the click listener keeps the target from being changed while editing an
				// existing feed.
				findViewById(R.id.post_to_container).setOnClickListener(null);
			}
		}
	}

	/**
	 * A restored bundle brings back the media list chosen before recreation; on a fresh start the
	 * picker opens at once, except when mediaType is 4, and cancelling that first picker finishes
	 * the screen.
	 */
	private void setupFromBundle(Bundle savedInstanceState) {
		updateTargetName();
		if (postTo.mediaType == 1) {
			maxMediaCount = 1;
		} else {
			maxMediaCount = MAX_MEDIA_COUNT;
		}
		initMediaGrid();
		if (savedInstanceState != null) {
			ArrayList<MediaBean> mediaList = savedInstanceState
					.getParcelableArrayList(KEY_SELECTED_PATH);
			if (mediaList != null) {
				mediaAdapter.replaceMedia(mediaList);
			}
		} else {
			if (postTo.mediaType != 4) {
				pickMedia(REQUEST_PICK_IMAGE);
			}
		}
	}

	/**
	 * Also called from the reload and empty-action buttons in onClick, so it clears feeds first to
	 * let the new response through.
	 */
	private void loadFeeds() {
		feeds = null;
		loadingController.setState(LoadingView.STATE_LOADING); // loading
		FeedsService.fetchFeeds(editGuid, dtype,
				new ResponseListener<Feeds>() {

					@Override
					public void onResponse(Feeds object, XltError error) {
						onFeedsLoaded(object, error);
					}

					public void onFeedsLoaded(Feeds response, XltError error) {
						// For dtype 4 the post button is hidden while loading has failed and shown
						// again on success; onRightClick returns early while it is hidden.
						if (dtype == 4) {
							if (error != null) {
								if (rightTextView != null) {
									rightTextView.setVisibility(View.GONE);
								}
								loadingController.setState(LoadingView.STATE_FAIL); // failed
								return;
							} else {
								if (rightTextView != null) {
									rightTextView.setVisibility(View.VISIBLE);
								}
							}
						}
						// An error only shows the failure state when no feed has been loaded yet.
						if (error != null && feeds == null) {
							loadingController.setState(LoadingView.STATE_FAIL); // failed
							return;
						}
						loadingController.setState(LoadingView.STATE_CONTENT); // normal
						// Only the first non-null response is applied: it builds the target from
						// the feed, sizes the grid by its mediaType and fills text, media and
						// time.
						if (null != response && feeds == null) {
							feeds = response;
							postTo = new PostToParam(feeds);
							updateTargetName();
							if (postTo.mediaType == 1) {
								maxMediaCount = 1;
							} else {
								maxMediaCount = MAX_MEDIA_COUNT;
							}
							initMediaGrid();
							contentEdit.setText(feeds.content);
							mediaAdapter.replaceMedia(feeds.attachinfo);
							firstTagMode = true;
							// Seeding graphTime makes getPostTime return the stored time instead
							// of one taken from media dates.
							graphTime = feeds.graphtime;
							long time;
							// For dtype 4 the time shown is the feed's dateline rather than its
							// graphtime.
							if (feeds.dtype == 4) {
								time = feeds.dateline;
							} else {
								time = feeds.graphtime;
							}
							whenText.setText(TimeUtil.formatTime(time));
						}
					}

				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timePopup = null;
	}
	
	@Override
	public void onBackPressed() {
		// Each back press closes one layer in turn: the time popup, then the emoji panel, then
		// leaves at once if nothing was entered, otherwise asks before discarding.
		if (timePopupShowing && timePopup != null) {
			timePopup.dismiss();
		} else if (emojiContainer.getVisibility() == View.VISIBLE) {
			emojiContainer.setVisibility(View.GONE);
			postTypeBar.setVisibility(View.VISIBLE);
		} else if (!hasContent()) {
			hideKeyboard(contentEdit);
			finish();
		} else {
			showConfirmDialog(R.string.alter_post_cancel, cancelListener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flag was set when a child screen was launched to block repeated grid taps; any
		// result, even a cancel, unblocks the grid.
		ignoreItemClick = false;
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_PICK_MORE:
			case REQUEST_PICK_IMAGE:
				// The picker reports whether original-size images were requested, and the flag is
				// passed back on the next pick or preview.
				originalImage = data.getBooleanExtra(
						"com.bellarix.UI.ui.feeds.image_original", false);
				ArrayList<MediaBean> images = data
						.getParcelableArrayListExtra(KEY_SELECTED_PATH);
				mediaAdapter.appendMedia(images);
				break;
			case REQUEST_PREVIEW_MEDIA:
				originalImage = data.getBooleanExtra(
						"com.bellarix.UI.ui.feeds.image_original", false);
				ArrayList<MediaBean> images1 = data
						.getParcelableArrayListExtra(KEY_SELECTED_PATH);
				// Preview returns the whole list, which may have shrunk, so a fresh adapter
				// holding that list replaces the old one and must be set on the grid again.
				mediaAdapter = new MediaAdapter(this);
				mediaAdapter.replaceMedia(images1);
				mediaGrid.setAdapter(mediaAdapter);
				break;
			case REQUEST_ADD_TAG:
				String name = data.getStringExtra("key_new_tag");
				if (!TextUtils.isEmpty(name)) {
					// A tag typed on the add-tag screen has no grid cell, so it is selected with a
					// null holder and nothing gets highlighted.
					selectTag(name, null);
				}
				break;
			// Result of the target chooser started from the post_to container; it carries a new
			// PostToParam, and the shown name is refreshed.
			case 1007:
				postTo = (PostToParam) data.getSerializableExtra(KEY_POST_TO);
				updateTargetName();
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the media list is saved; text and tag state are not restored by this screen.
		if (mediaAdapter != null && mediaAdapter.getMedia() != null) {
			outState.putParcelableArrayList(KEY_SELECTED_PATH,
					mediaAdapter.getMedia());
		}
	}

	public void onEventMainThread(FeedsListEvent event) {
		
	}

	@Override
	protected int getTitleResId() {
		return R.string.post_title;
	}

	@Override
	protected int getRightTextResId() {
		return R.string.post_action;
	}

	@Override
	protected void onBackClick() {
		if (!hasContent()) {
			hideKeyboard(contentEdit);
			finish();
		} else {
			showConfirmDialog(R.string.alter_post_cancel, cancelListener);
		}
	}

	@Override
	protected void onRightClick(View v) {
		// A hidden post button means a dtype 4 feed failed to load, so nothing is submitted.
		if (rightTextView.getVisibility() == View.GONE) {
			return;
		}
		if (!hasContent()) {
			ToastHelper.makeText(this, R.string.alter_post_nothing, Toast.LENGTH_SHORT)
					.show();
		} else if (postTo == null || !postTo.isValid()) {
			ToastHelper.makeText(this, R.string.post_to_select).show();
			findViewById(R.id.post_to_container).performClick();
		} else {
			// The button is disabled here to stop a second submit while the wifi dialog is open.
			rightTextView.setEnabled(false);
			ArrayList<MediaBean> medias = mediaAdapter.getMedia();
			// The warning only appears when media is attached, the preference still asks for it,
			// wifi is off and mobile data is on.
			if (medias != null && medias.size() > 0
					&& AppPreferences.getInstance().shouldWarnNoWifi()
					&& !TaskManager.wifiConnected
					&& TaskManager.mobileConnected) {
				showWifiDialog();
			} else {
				submitFeeds(medias);
			}
		}
	}

	private void initViews() {
		emojiFragment = getSupportFragmentManager()
				.findFragmentById(R.id.emojicons);
		contentEdit = (EmojiconEditText) findViewById(R.id.editEmojicon);
		// While a finger is down the parent is asked not to steal touches, so the editor can
		// scroll its own text; releasing on ACTION_UP hands scrolling back, and returning false
		// keeps normal editing.
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		inputContainer = (ResizeRelativeLayout) findViewById(R.id.input_container);
		inputContainer.setOnResizeRelativeListener(this);// 输入框监听
		// Lower bound for the emoji panel height when switching from the type bar straight to
		// emoji in onResize.
		minEmojiPanelHeight = getResources().getDimensionPixelSize(
				R.dimen.feeds_min_emojipanel_height);
		emojiContainer = findViewById(R.id.emoji_container);
		chatEmojiPanel = findViewById(R.id.chat_emoji_panel);
		chatEmojiPanel.setOnClickListener(this);// 点击表情入口

		whenText = (TextView) findViewById(R.id.post_when);
		// TimeUtil.formatTime takes seconds here, as everywhere in this screen.
		whenText.setText(TimeUtil.formatTime(System.currentTimeMillis()/1000));
		toText = (TextView) findViewById(R.id.post_to);
		findViewById(R.id.post_to_container).setOnClickListener(this);
		findViewById(R.id.post_when_container).setOnClickListener(this);
		// Typebar 表情底部
		View bottomLayout = findViewById(R.id.post_type_bottom);
		bottomEmojiButton = (TextView) bottomLayout.findViewById(R.id.ib_emoji);
		// Tag 0 marks the bottom bar's emoji button; onClick only opens emoji from a button tagged
		// 1 when the panel is not already shown.
		bottomEmojiButton.setTag(0);
		bottomEmojiButton.setOnClickListener(this);
		bottomKeyboardButton = (TextView) bottomLayout
				.findViewById(R.id.ib_keyboard);
		bottomKeyboardButton.setOnClickListener(this);
		bottomTagButton = (TextView) bottomLayout.findViewById(R.id.ib_tag);
		bottomTagButton.setTag(0);
		bottomTagButton.setOnClickListener(this);
		bottomTagSelectedButton = (TextView) bottomLayout
				.findViewById(R.id.ib_tag_selected);
		bottomTagButton.setTag(0);
		bottomTagSelectedButton.setOnClickListener(this);
		// Typebar
		postTypeBar = findViewById(R.id.post_type);
		emojiButton = (TextView) postTypeBar.findViewById(R.id.ib_emoji);
		// Tag 1 marks the top type bar's emoji button, which may open the emoji panel straight
		// from the bar.
		emojiButton.setTag(1);
		emojiButton.setOnClickListener(this);
		postTypeBar.findViewById(R.id.ib_keyboard).setVisibility(View.GONE);
		// 最初始图片 TAG 的点击事件
		tagButton = (TextView) postTypeBar.findViewById(R.id.ib_tag);
		tagButton.setTag(1);
		tagButton.setOnClickListener(this);
		tagSelectedButton = (TextView) postTypeBar
				.findViewById(R.id.ib_tag_selected);
		tagButton.setTag(1);
		tagSelectedButton.setOnClickListener(this);

		postLayout = (LinearLayout) findViewById(R.id.layout_post);
		// The tags fragment is added in code, unlike the emoji fragment, which is looked up from
		// the layout.
		tagFragment = new FeedsTagsFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.tags_container, tagFragment).commit();
	}

	private void initMediaGrid() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		float density = getResources().getDisplayMetrics().density;
		// Three columns fill the width after 50dp of margins; on a 1080px-wide screen at density 3
		// each thumbnail is (1080 - 150) / 3 = 310px.
		mediaThumbSize = (int) ((wm.getDefaultDisplay().getWidth() - 50 * density) / 3);
		// Full screen height is what onResize compares heights against.
		screenHeight = wm.getDefaultDisplay().getHeight();
		mediaGrid = (GridView) findViewById(R.id.image_selected);
		mediaGrid.setColumnWidth(mediaThumbSize);
		mediaAdapter = new MediaAdapter(this);
		mediaGrid.setAdapter(mediaAdapter);
		mediaGrid.setOnItemClickListener(this);
		mediaGrid.setOnItemLongClickListener(this);
	}

	private void updateTargetName() {
		String name = "";
		// Picks the field that names the target for each dtype; any other dtype leaves both labels
		// empty, and dtype 4 also swaps the editor hint.
		switch (postTo.dtype) {
		case 1:
			name = postTo.bbName;
			break;
		case 2:
			name = postTo.classname;
			break;
		case 3:
			name = postTo.schoolname;
			break;
		case 4:
			name = postTo.catname;
			contentEdit.setHint(R.string.plaza_publish_prompt);
			break;
		}
		toText.setText(name);
		titleView.setText(name);
	}

	/**
	 * Confirm action for discarding a post: closes the dialog and keyboard, then finishes.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != alertDialog) {
				alertDialog.dismiss();
			}
			hideKeyboard(contentEdit);
			finish();
		}
	};

	/**
	 * Set by a long press or a delete-icon tap and read later by deleteListener when the user
	 * confirms.
	 */
	private int pendingDeletePos = 0;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The add cell is tagged ADD_BUTTON_TAG and is not consumed, so only media cells offer
		// deletion.
		if (((Integer) view.getTag()) != ADD_BUTTON_TAG) {
			pendingDeletePos = position;
			showConfirmDialog(
					postTo.mediaType == 1 ? R.string.alter_cancel_video
							: R.string.alter_cancel_pic, deleteListener);
			return true;
		} else {
			return false;
		}
	}

	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != alertDialog) {
				if (null != mediaAdapter) {
					mediaAdapter.removeMedia(pendingDeletePos);
				}
				alertDialog.dismiss();
			}
		}
	};

	/**
	 * One dialog serves both the discard and the delete prompts: it is built once, and its message
	 * and positive action are set again before each show.
	 */
	private void showConfirmDialog(int resId,
			View.OnClickListener positiveListener) {
		if (null == alertDialog) {
			alertDialog = new CommonAlertDialog(this);
			alertDialog.setTitle(R.string.alter_title_tip);
			alertDialog.setCancelable(true);
			alertDialog.setNegativeButton(getString(android.R.string.no),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
		}
		alertDialog.setMessage(resId);
		alertDialog.setPositiveButton(getString(android.R.string.yes),
				positiveListener);
		alertDialog.show();
	}

	/**
	 * "Continue" goes on to submit the current media and the other button opens settings; every
	 * show bumps the counter that shouldWarnNoWifi reads.
	 */
	private void showWifiDialog() {
		if (null == wifiDialog) {
			wifiDialog = new CommonAlertDialog(this);
			wifiDialog.setTitle(R.string.alter_title_tip);
			wifiDialog.setCancelable(true);
			wifiDialog.setNegativeButton(
					getString(R.string.post_nofiwi_continue),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							wifiDialog.dismiss();
							submitFeeds(mediaAdapter.getMedia());
						}
					});
			wifiDialog.setMessage(R.string.post_nofiwi_hint);
			wifiDialog.setPositiveButton(
					getString(R.string.post_nofiwi_break),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							wifiDialog.dismiss();
							SetActivity.start(FeedsPostActivity.this);
						}
					});
		}
		wifiDialog.show();
		AppPreferences.getInstance().incrementWarnNoWifi();
	}

	private boolean originalImage = false;

	/**
	 * True while a picker or preview screen is open, so taps on the grid in that time are ignored
	 * until onActivityResult runs.
	 */
	private boolean ignoreItemClick = false;

	/**
	 * Filled in by initMediaGrid; getView sizes cells from mediaThumbSize.
	 */
	private int screenHeight, mediaThumbSize;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (ignoreItemClick) {
			return;
		}
		// The cell's tag tells the add cell from a media cell: the add cell opens the picker, any
		// other cell opens a preview.
		if (((Integer) view.getTag()) == ADD_BUTTON_TAG) {
			pickMedia(REQUEST_PICK_MORE);
		} else {
			previewMedia(position);
		}
	}

	private void previewMedia(int position) {
		if (postTo == null)
			return;
		ignoreItemClick = true;
		// Image posts open a browser seeded with a copy of the list at the tapped position, and
		// its result replaces the grid; video posts play the clip directly and expect no result,
		// so the click block is lifted at once.
		if (postTo.mediaType == 0 || postTo.mediaType == 4) {
			Intent intent = new Intent(this, AllPicBrowserActivity.class);
			intent.putExtra("com.bellarix.UI.ui.feeds.image.from", 2);
			intent.putExtra("com.bellarix.UI.ui.feeds.image.preview_pos", position);
			intent.putExtra("com.bellarix.UI.ui.feeds.image_original",
					originalImage);
			ArrayList<MediaBean> previews = new ArrayList<MediaBean>();
			previews.addAll(mediaAdapter.getMedia());
			intent.putParcelableArrayListExtra(KEY_SELECTED_PATH, previews);
			startActivityForResult(intent, REQUEST_PREVIEW_MEDIA);
		} else {
			ignoreItemClick = false;
			VideoPlayerActivity.start(FeedsPostActivity.this,
					mediaAdapter.getMediaAt(position));
		}
	}

	private void pickMedia(int requestCode) {
		if (postTo == null)
			return;
		// getCount includes the add cell, so one is subtracted before comparing; with 3 images and
		// a limit of 9 the count is 4 and 9 - (4 - 1) = 6 more can be chosen.
		int remainingCount = maxMediaCount
				- (mediaAdapter.getCount() - 1);
		if (remainingCount <= 0) {
			Toast.makeText(
					FeedsPostActivity.this,
					getResources().getString(R.string.image_beyong_limit,
							maxMediaCount), Toast.LENGTH_SHORT).show();
		} else {
			ignoreItemClick = true;
			// Images open the multi-select browser limited to the remaining count; mediaType 1
			// opens the video browser; any other type opens nothing and releases the click block.
			if (postTo.mediaType == 0
					|| postTo.mediaType == 4) {
				Intent intent = new Intent(this, AllPicBrowserActivity.class);
				intent.putExtra("com.bellarix.UI.ui.feeds.image.from", 0);
				intent.putExtra("com.bellarix.UI.ui.feeds.image.max",
						remainingCount);
				intent.putExtra("com.bellarix.UI.ui.feeds.image_original",
						originalImage);
				startActivityForResult(intent, requestCode);
			} else if (postTo.mediaType == 1) {
				Intent intent = new Intent(this, AllVideoBrowserActivity.class);
				startActivityForResult(intent, requestCode);
			} else {
				ignoreItemClick = false;
			}
		}
	}

	/**
	 * Backs the grid with the chosen media plus a trailing add cell; it reads the activity's
	 * maxMediaCount and mediaThumbSize and calls hasContent after changes.
	 */
	private class MediaAdapter extends BaseAdapter {

		private ArrayList<MediaBean> mediaList;

		private LayoutInflater inflater;

		private Context context;

		public Object getItem(int i) {
			return getMediaAt(i);
		}

		public MediaAdapter(Context context) {
			mediaList = new ArrayList<MediaBean>();
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * An add cell is appended only below the limit: with a limit of 9, 3 items give 4 cells,
		 * while 9 items give 9 cells and no add cell.
		 */
		@Override
		public int getCount() {
			return mediaList.size() >= maxMediaCount ? mediaList.size()
					: mediaList.size() + 1;
		}

		/**
		 * Each change refreshes the grid and calls hasContent, which updates the post button and
		 * the shown time.
		 */
		public void appendMedia(ArrayList<MediaBean> list) {
			if (list != null) {
				mediaList.addAll(list);
			}
			notifyDataSetChanged();
			hasContent();
		}

		public void replaceMedia(ArrayList<MediaBean> list) {
			mediaList.clear();
			if (list != null) {
				mediaList.addAll(list);
			}
			notifyDataSetChanged();
			hasContent();
		}

		/**
		 * Returns the adapter's own list, so callers that change it change the grid's data.
		 */
		public ArrayList<MediaBean> getMedia() {
			return mediaList;
		}

		public boolean isEmpty() {
			return mediaList == null || mediaList.size() == 0;
		}

		/**
		 * Out-of-range indexes are ignored without refreshing the grid.
		 */
		public void removeMedia(int index) {
			if (index >= 0 && index < mediaList.size()) {
				mediaList.remove(index);
				notifyDataSetChanged();
				hasContent();
			}
		}

		public MediaBean getMediaAt(int index) {
			if (index >= 0 && index < mediaList.size()) {
				return mediaList.get(index);
			}
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views carry tag 0 for a media cell and ADD_BUTTON_TAG for the add cell; a recycled
			// view is reused only when its kind matches the position, otherwise a new one is
			// built.
			int tag = (convertView != null) ? ((Integer) convertView.getTag())
					: 0;
			View viewToUse = convertView;
			if (viewToUse == null || (position < mediaList.size())
					&& (tag == ADD_BUTTON_TAG)
					|| (position == mediaList.size()) && (tag != ADD_BUTTON_TAG)) {
				if (position < mediaList.size()) {
					viewToUse = inflater.inflate(R.layout.item_feeds_edit_media,
							parent, false);
					ImageView thumb = (ImageView) viewToUse.findViewById(R.id.item_media);
					android.view.ViewGroup.LayoutParams params = thumb
							.getLayoutParams();
					params.width = mediaThumbSize;
					params.height = mediaThumbSize;
					thumb.setLayoutParams(params);
					thumb.setMaxWidth(mediaThumbSize);
					thumb.setMaxHeight(mediaThumbSize);
				} else {
					// The add cell is a bare ImageView with no child views, which is why the two
					// kinds cannot share a recycled view.
					viewToUse = new ImageView(context);
					viewToUse.setLayoutParams(new AbsListView.LayoutParams(mediaThumbSize,
							mediaThumbSize));
				}
			}
			if (position == mediaList.size()) {
				ImageView imageView = (ImageView) viewToUse;
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.post_addpic);
				viewToUse.setTag((Integer) ADD_BUTTON_TAG);
			} else {
				viewToUse.setTag((Integer) 0);
				ImageView thumb = (ImageView) viewToUse
						.findViewById(R.id.item_media);
				View delete = viewToUse.findViewById(R.id.delete_media);
				View play = viewToUse.findViewById(R.id.play_media);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				final MediaBean data = mediaList.get(position);
				delete.setVisibility(View.VISIBLE);
				// The delete icon keeps its position in its tag, and onClick reads it back to know
				// which item to remove.
				delete.setTag(position);
				delete.setOnClickListener(FeedsPostActivity.this);
				// Video items show their cover image, other items load from the bean's generated
				// URL.
				if (data.getMediaType() == 1) {
					play.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(data.getCover(), thumb,
							ImageOptions.defaultOptions);
				} else {
					play.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(data.genUrl(), thumb,
							ImageOptions.defaultOptions);
				}
			}
			return viewToUse;
		}
	}

	@Override
	public void onClick(View v) {
		// Reload, tag, emoji, keyboard, delete and emoji-panel taps fall through to the focus
		// request at the end; the target and time rows return early without touching focus.
		int id = v.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadFeeds();
		} else if (id == R.id.ib_tag || id == R.id.ib_tag_selected) {
			// only moves the focus to the editor below
		} else if (id == R.id.ib_emoji) {
			// If the keyboard panel is up, the emoji fragment is shown and the keyboard hidden;
			// emojiSwitching makes the next onResize swap in the emoji panel instead of bringing
			// back the type bar.
			if (emojiPanelShown) {
				getSupportFragmentManager().beginTransaction().show(emojiFragment).commitAllowingStateLoss();
				emojiSwitching = true;
				hideKeyboard(contentEdit);
			} else if (((Integer) v.getTag()) == 1) {// 表情底部显示
				getSupportFragmentManager().beginTransaction().show(emojiFragment).commitAllowingStateLoss();
				emojiSwitching = true;
				postTypeBar.setVisibility(View.INVISIBLE);
				uiHandler.post(restoreLayoutRunnable);
			}
		} else if (id == R.id.ib_keyboard) {
			if (!emojiPanelShown){
				showKeyboard(contentEdit);
			}
		} else if (id == R.id.delete_media) {
			// A negative position from the tag is ignored; otherwise the same confirm-and-delete
			// path as a long press is used.
			int delPos = (Integer) v.getTag();
			if (delPos >= 0) {
				pendingDeletePos = delPos;
				showConfirmDialog(postTo.mediaType == 1 ? R.string.alter_cancel_video
						: R.string.alter_cancel_pic, deleteListener);
			}
		} else if (id == R.id.chat_emoji_panel) {
			// only moves the focus to the editor below
		} else if (id == R.id.post_to_container) {
			// The target chooser is not offered for dtype 4 targets or to users whose role is
			// GROUP_PARENT.
			if (postTo != null && postTo.dtype != 4) {
				if (UserService.getRole() != UserInfo.GROUP_PARENT) {
					FeedsPostToActivity.start(FeedsPostActivity.this, postTo);
				}
			}
			return;
		} else if (id == R.id.post_when_container) {
			if (postTo != null && postTo.dtype != 4) {
				// The time popup is created lazily once and reused; its listeners update graphTime
				// and the showing flag.
				if (timePopup == null) {
					timePopup = new TimePopupWindow(this);
					timePopup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
						
						@Override
						public void onTimeSelect(Date date) {
							// Picked times are stored in seconds, and a time after now is clamped
							// to now.
							graphTime = date.getTime()/1000;
							long now = System.currentTimeMillis()/1000;
							if (graphTime > now) {
								graphTime = now;
							}
							whenText.setText(TimeUtil.formatTime(getPostTime()));
						}
					});
					timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							timePopupShowing = false;
						}
					});
				}
				// The popup opens at the time a submit would use right now.
				timePopup.setDate(new Date(getPostTime()*1000));
				timePopupShowing = true;
				timePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			return;
		} 	
		if (!contentEdit.hasFocus()) {
			contentEdit.requestFocus();
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		FeedsEmojiFragment.backspace(contentEdit);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		FeedsEmojiFragment.input(contentEdit, emojicon);
	}

	/**
	 * Post time in seconds chosen by the user or taken from a loaded feed; 0 means none, and
	 * getPostTime then derives it from media dates.
	 */
	private long graphTime = 0;

	/**
	 * Posting the layout runnables to the main looper runs them after the current resize or click
	 * pass has finished.
	 */
	protected Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Besides answering, it refreshes the shown time for non-dtype-4 targets and enables the post
	 * button; content counts as present when trimmed text or any media exists, and a missing
	 * adapter counts as no media.
	 */
	private boolean hasContent() {
		if (postTo != null && postTo.dtype != 4) {
			whenText.setText(TimeUtil.formatTime(getPostTime()));
		}
		String content = contentEdit.getText().toString().trim();
		boolean hasContent = !(TextUtils.isEmpty(content) && (mediaAdapter==null || mediaAdapter
				.isEmpty()));
		rightTextView.setEnabled(hasContent);
		return hasContent;
	}

	private int minEmojiPanelHeight;

	private boolean emojiPanelShown = false;

	private boolean emojiSwitching = false;

	private int keyboardHeight = 0;

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// Calls where either height equals the full screen height are skipped; every other call
		// recomputes emojiPanelShown from scratch.
		if (h != screenHeight && oldh != screenHeight) {
			emojiPanelShown = false;
			if (h < oldh && oldh > 0) {
				// The first shrink records the shrunken height once; for example, with a screen of
				// 1920 and a change from 1800 to 1000, keyboardHeight becomes 1000.
				if (keyboardHeight == 0) {
					keyboardHeight = h;
				}
			}

			if (h < oldh) {// 面板弹起
				emojiPanelShown = true;
			} else if (h <= keyboardHeight) { // 键盘弹起
				if (keyboardHeight != 0) {
					emojiPanelShown = true;
				}
			}

			if (emojiPanelShown) {
				postTypeBar.setVisibility(View.INVISIBLE);// TYPEBAR 消失
				ViewGroup.LayoutParams params = chatEmojiPanel
						.getLayoutParams();// 设置输入框高度
				// The spacer panel gets the height difference, so in the example above 1800 - 1000
				// = 800px.
				params.height = oldh - keyboardHeight; 
				uiHandler.post(showEmojiRunnable);
			} else {
				if (!emojiSwitching) { // 面板关闭，切换成TYPEBAR
					emojiContainer.setVisibility(View.INVISIBLE);
					postTypeBar.setVisibility(View.VISIBLE);
				} else { // TypeBar切换成表情
					postTypeBar.setVisibility(View.INVISIBLE);
					ViewGroup.LayoutParams params = chatEmojiPanel
							.getLayoutParams();
					// When switching from the type bar the panel may never have been sized by a
					// keyboard, so it is raised to at least the minimum height.
					if (params.height < minEmojiPanelHeight) {
						params.height = minEmojiPanelHeight;
						chatEmojiPanel.setLayoutParams(params);
					}
					uiHandler.post(restoreLayoutRunnable);
				}
			}
		}
	}

	/**
	 * Used while the keyboard is up: hides the spacer, shows the emoji container and swaps the
	 * bottom bar to its emoji button.
	 */
	private Runnable showEmojiRunnable = new Runnable() {
		public void run() {
			chatEmojiPanel.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.VISIBLE);
			bottomEmojiButton.setVisibility(View.VISIBLE);
			bottomKeyboardButton.setVisibility(View.GONE);
		}
	};

	/**
	 * Ends a switch to emoji: clears emojiSwitching, shows the spacer and the emoji container, and
	 * offers the keyboard button.
	 */
	private Runnable restoreLayoutRunnable = new Runnable() {
		public void run() {
			emojiSwitching = false;
			chatEmojiPanel.setVisibility(View.VISIBLE);// 显示
			emojiContainer.setVisibility(View.VISIBLE);
			bottomEmojiButton.setVisibility(View.GONE);
			bottomKeyboardButton.setVisibility(View.VISIBLE);
			emojiContainer.requestLayout();// 重新刷新布局
		}
	};

	@Override
	public void setPostToParam(ArrayList<PostToParam> targets) {
	}

	/**
	 * A user or feed time wins; otherwise the latest media modified value is used, where 0 means
	 * now, values at or above 1000000000000 are divided by 1000, and values at or above 2051197261
	 * are also replaced by now.
	 */
	private long getPostTime() {
		long time = 0;
		if (graphTime > 0) {
			time = graphTime;
		} else {
			if (!mediaAdapter.isEmpty()) {
				for (MediaBean bean : mediaAdapter.getMedia()) {
					time = Math.max(time, bean.getModified());
				}
			} 
			if (time <= 0) {
				time = System.currentTimeMillis()/1000;
			} else if (time >= 1000000000000L) {
				time = time/1000;
			} else if (time >= 2051197261L){
				time = System.currentTimeMillis()/1000;
			}
		}
		
		return time;
	}
	
	/**
	 * New posts build a Feeds from the target and the current user, while edits reuse the loaded
	 * feed and only update time, text and media; either way the draft is saved and the screen
	 * closes.
	 */
	private void submitFeeds(ArrayList<MediaBean> medias) {
		Feeds feeds;
		if (TextUtils.isEmpty(editGuid)) {
			feeds = new Feeds();
			feeds.ispl = 0;
			if (postTo.dtype == 4) {
				feeds.ispajs = postTo.ispajs;
				feeds.catid = postTo.ispajs;
			}
			feeds.dtype = postTo.dtype;
			feeds.graphtime = getPostTime();
			feeds.content = contentEdit.getText().toString();
			feeds.attachinfo = medias;
			feeds.isUseOriginal = false;
			feeds.baobaouid = postTo.baobaouid;
			feeds.classuid = postTo.classuid;
			feeds.schoolid = postTo.schoolid;
			feeds.baobaoname = postTo.bbName;
			// The class name is copied only when the user's role is GROUP_MASTER.
			if (UserService.getRole() == UserInfo.GROUP_MASTER) {
				feeds.classname = postTo.classname;
			}
			feeds.fbztx = UserService.getUserInfo().avartar;
		} else {
			feeds = this.feeds;
			feeds.graphtime = getPostTime();
			feeds.content = contentEdit.getText().toString();
			feeds.attachinfo = medias;
		}
		if (!TextUtils.isEmpty(dynamicTag)) {
			// In first-tag mode the tag is saved through a fixed prefix format, matching the
			// prefixed label selectTag shows.
			if (firstTagMode) {
				feeds.dynatag = String.format("第一次%s", dynamicTag);
			} else {
				feeds.dynatag = dynamicTag;
			}
		}
		FeedsService.saveDraft(feeds);
		hideKeyboard(contentEdit);
		finish();
	}

	@Override
	public void onTagClicked(View view) {
		FeedsTagAdapter.TagViewHolder holder = (FeedsTagAdapter.TagViewHolder) view.getTag();
		// The add-tag cell opens a screen whose result comes back as REQUEST_ADD_TAG; any other
		// cell selects its own text.
		if (holder.isAddTag) {
			Intent intent = new Intent(FeedsPostActivity.this,
					FeedsAddTagActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, REQUEST_ADD_TAG);
		} else {
			selectTag(holder.tagText.getText().toString(), holder);
		}
	}

	private void selectTag(String tag, FeedsTagAdapter.TagViewHolder holder) {
		if (selectedTag != null) {
			selectedTag.applyState(false);
		}
		String str;
		// Choosing the current tag again, or an empty one, clears the selection, so each tag cell
		// toggles.
		if (TextUtils.isEmpty(tag) || tag.equals(dynamicTag)) {
			dynamicTag = "";
			str = "";
			selectedTag = null;
		} else {
			dynamicTag = tag;
			if (firstTagMode) {
				str = getString(R.string.post_type_tag_first, dynamicTag);
			} else {
				str = dynamicTag;
			}
			selectedTag = holder;
			if (selectedTag != null) {
				selectedTag.applyState(true);
			}
		}
		tagSelectedButton.setText(str);
		bottomTagSelectedButton.setText(str);
		// The bars show either the selected-tag label or the plain tag button, never both, in both
		// the top and bottom bars.
		if (TextUtils.isEmpty(str)) {
			tagSelectedButton.setVisibility(View.GONE);
			bottomTagSelectedButton.setVisibility(View.GONE);
			bottomTagButton.setVisibility(View.VISIBLE);
			tagButton.setVisibility(View.VISIBLE);
		} else {
			tagSelectedButton.setVisibility(View.VISIBLE);
			bottomTagSelectedButton.setVisibility(View.VISIBLE);
			bottomTagButton.setVisibility(View.GONE);
			tagButton.setVisibility(View.GONE);
		}
	}

	@Override
	public String getSelectedTag() {
		return dynamicTag;
	}

	/**
	 * Extra name for the dtype sent by startForEdit.
	 */
	private final static String DTYPE = "dtype";

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Changing the mode clears the selected tag, because its label depends on the mode, and
		// relabels both tag buttons.
		firstTagMode = isChecked;
		selectTag("", null);
		if (firstTagMode) {
			bottomTagButton.setText(R.string.post_type_tag_default);
			tagButton.setText(R.string.post_type_tag_default);
		} else {
			bottomTagButton.setText(R.string.post_type_tag_other);
			tagButton.setText(R.string.post_type_tag_other);
		}
	}
}
