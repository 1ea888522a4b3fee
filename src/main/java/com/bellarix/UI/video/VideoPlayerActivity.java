/*
 * Launched through start with a MediaBean extra, and hosts a VideoPlayerFragment built from that
 * media in the fragment container.
 */
package com.bellarix.UI.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.MediaBean;

/**
 * 全屏播放一个视频（VideoPlayerFragment）
 */
public class VideoPlayerActivity extends FragmentActivity {
	private static final String KEY_MEDIA = "media";

	public static void start(Context context, MediaBean media) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(KEY_MEDIA, media);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			MediaBean media = getIntent().getParcelableExtra(KEY_MEDIA);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, VideoPlayerFragment.newInstance(media)).commit();
		}
	}
}
