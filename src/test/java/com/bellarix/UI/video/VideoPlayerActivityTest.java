/*
 * Uploads a 200 KiB clip through the Qiniu UploadManager with the login's token. It then builds a
 * video MediaBean pointing at the returned key and starts VideoPlayerActivity from a plain
 * FragmentActivity. The test checks that the VideoView loads the remote URL and that the time
 * label shows zero of 12 seconds. It also checks that secondary progress reaching 100 comes with a
 * cache file holding exactly the uploaded bytes, and that a paused player stays paused across
 * pause and resume.
 */
package com.bellarix.UI.video;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.danikula.videocache.StorageUtils;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.qiniu.android.storage.UploadManager;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerActivityTest extends AppTestCase {

	@Test
	public void postedVideoPlaysFromItsUrlWhileItIsCached() throws Exception {
		assertNull(login("13800000001", "123456"));
		Activity feeds = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		byte[] bytes = new byte[200 * 1024];
		// Setting one byte makes the buffer differ from a zeroed file of the same size, so the
		// later comparison checks content and not only length.
		bytes[7] = 42;
		File clip = new File(feeds.getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), bytes);
		// A one-element array lets the callback lambda store the key, since a lambda can only
		// capture effectively final locals.
		final String[] key = new String[1];
		new UploadManager().put(clip.getPath(), null, UserService.getLoginResponse().qntoken,
				(k, info, reply) -> key[0] = reply.optString("key"), null);
		waitUntil(() -> key[0] != null);
		MediaBean video = new MediaBean(MediaBean.TYPE_VIDEO);
		video.remote = MediaBean.ADDR_QINIU;
		// filepath holds the full URL built from the key, and the player must load it unchanged.
		video.filepath = MediaBean.genQNFullUrl(key[0]);
		video.videotime = 12;

		VideoPlayerActivity.start(feeds, video);
		ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(feeds).getNextStartedActivity()).setup();
		VideoPlayerActivity player = screen.get();
		VideoView view = (VideoView) player.findViewById(R.id.videoView);
		assertEquals(video.filepath, shadowOf(view).getVideoPath());
		// A videotime of 12 renders as 00:12 after an elapsed time of zero.
		assertEquals("00:00/00:12", text(player, R.id.time));

		SeekBar progress = (SeekBar) player.findViewById(R.id.progressBar);
		waitUntil(() -> progress.getSecondaryProgress() == 100);
		// The expected file is named by the MD5 generator over the URL, inside the library's
		// per-app cache directory, so the comparison reads the file the player's cache wrote.
		assertArrayEquals(bytes, Files.readAllBytes(new File(StorageUtils.getIndividualCacheDirectory(player), new Md5FileNameGenerator().generate(video.filepath)).toPath()));

		player.findViewById(R.id.pause).performClick(); // paused, the screen left and come back to: it stays paused
		// Pause then resume mimics leaving the screen and coming back.
		screen.pause().resume();
		assertFalse(view.isPlaying());
	}
}
