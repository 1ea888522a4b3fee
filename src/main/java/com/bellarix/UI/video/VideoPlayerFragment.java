/*
 * Plays one video inside a fragment with a seek bar, a play/pause button and an elapsed/total time
 * label capped at one minute. The video comes from the first source that works: the app's video
 * cache, the proxy library's cache, or a remote http URL streamed through HttpProxyCacheServer. A
 * single Handler runs two repeating tasks. progressUpdater moves the seek bar and time label every
 * 500 ms while `paused` is false. networkRetryTask waits for connectivity after a playback error,
 * with a growing delay. The `paused` flag is shared by the button, the seek bar, completion and
 * the lifecycle callbacks, and decides whether playback and the updater run.
 */
package com.bellarix.UI.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.StorageUtils;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import java.io.File;

public class VideoPlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener , CacheListener {
    /**
     * MD5-derived file name of the bean's local path, or "" when it had none; looked up in the
     * app's video cache dir.
     */
    private String pathName;
    private String videoUrl;
    private String videoName;
    /**
     * Total length in seconds; 0 means unknown, and onPrepared then fills it from the player.
     */
    private int videoTime = 0;
    /**
     * Total-time text shown after the slash in timeText, e.g. "00:42", never above "01:00".
     */
    private String timeLabel;

    private VideoView videoView;
    private SeekBar seekBar;
    private ImageView pauseButton;
    private TextView timeText;
    /**
     * True when the user paused or playback completed; onResume and progressUpdater only resume
     * work when it is false.
     */
    private boolean paused = false;
    private ProgressBar compressProgress;
    /**
     * Delay in ms before the next network check; networkRetryTask triples it after each failed
     * check and resets it to 1000.
     */
    private int retryDelay = 1000;
    private int progressInterval = 500;

    /**
     * Both runnables are posted here, so removeCallbacks on this handler is the only way to stop
     * them.
     */
    private Handler handler = new Handler();

    public static VideoPlayerFragment newInstance(MediaBean mediaBean) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();
        // An empty path maps to "", which makes loadVideo skip the app-cache branch.
        String str = TextUtils.isEmpty(mediaBean.getPath())?"":nameGenerator.generate(mediaBean.getPath());
        args.putString("pathname", str);
		str = mediaBean.getVideoUrl();
        args.putString("videourl", str);
        str = TextUtils.isEmpty(mediaBean.getVideoUrl()) ? "" : nameGenerator.generate(mediaBean.getVideoUrl());
        args.putString("videoname", str);
        args.putInt("videotime", mediaBean.getVideoTime());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            pathName = getArguments().getString("pathname");
            videoUrl = getArguments().getString("videourl");
            videoName = getArguments().getString("videoname");
            videoTime = getArguments().getInt("videotime");
        }

        // Seconds become mm:ss for clips of at most a minute: 7 gives "00:07", 42 gives "00:42",
        // and 75 is capped to "01:00".
        if (videoTime >= 60) {
            timeLabel = "01:00";
        } else if (videoTime >= 10) {
            timeLabel = String.format("00:%d", videoTime);
        } else {
            timeLabel = String.format("00:0%d", videoTime);
        }

        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        // Views must be bound before loadVideo, which calls videoView directly.
        initViews(view);
        loadVideo();
        return view;
    }

    private void initViews(View view) {
        videoView = (VideoView) view.findViewById(R.id.videoView);
        seekBar = (SeekBar) view.findViewById(R.id.progressBar);
        pauseButton = (ImageView) view.findViewById(R.id.pause);
        timeText = (TextView) view.findViewById(R.id.time);
        compressProgress = (ProgressBar) view.findViewById(R.id.compress_progressbar);

        timeText.setText("00:00/" + timeLabel);
        pauseButton.setOnClickListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        view.findViewById(R.id.iv_picture_preview_back).setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops periodic updates while dragging so they don't overwrite the thumb
                // position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging to the end rewinds to 0 and enters the paused state instead of seeking
                // to the last frame.
                if (seekBar.getProgress() == 100) {
                    handler.removeCallbacks(progressUpdater);
                    VideoPlayerFragment.this.seekBar.setProgress(0);
                    videoView.seekTo(0);
                    videoView.pause();
                    timeText.setText(String.format("00:00/%s", timeLabel));
                    pauseButton.setImageResource(R.drawable.camera_video_play);
                    paused = true;
                } else {
                    // Progress is a percentage of duration: 30000 ms at 40 seeks to 12000 ms.
                    int seekPos = videoView.getDuration() * seekBar.getProgress() / 100;
                    videoView.seekTo(seekPos);
                    // While paused the updater doesn't refresh the label, so it is set here from
                    // the new position with the same capping as updateProgress.
                    if (paused == true) {
                        int progress = videoView.getCurrentPosition() / 1000;
                        if (progress > 59) {
                            timeText.setText(String.format("01:00/%s", timeLabel));
                        } else if (progress > 9) {
                            timeText.setText(String.format("00:%d/%s", progress, timeLabel));
                        } else if (progress > 0) {
                            timeText.setText(String.format("00:0%d/%s", progress, timeLabel));
                        } else {
                            timeText.setText(String.format("00:00/%s", timeLabel));
                        }
                    }
                    // Restarts the updater; if paused it runs once and stops without rescheduling.
                    handler.postDelayed(progressUpdater, progressInterval);
                }
            }
        });
    }

    /**
     * Picks the first playable source and starts it; with none, it shows a toast and closes the
     * activity.
     */
    private void loadVideo() {
        File dir = CacheDirHelper.getVideoCacheDir(getActivity());
        if (!TextUtils.isEmpty(pathName) && new File(dir, pathName).exists()) {
            String path = dir.getAbsolutePath() + "/" + pathName;
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            // Second lookup uses the URL's MD5 name in the video cache library's own directory.
            dir = StorageUtils.getIndividualCacheDirectory(getActivity());
            if (!TextUtils.isEmpty(videoName) && new File(dir, videoName).exists()) {
                String path = dir.getAbsolutePath() + "/" + videoName;
                videoView.setVideoPath(path);
                videoView.start();
			} else if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http://")) {
                //通过缓存代理播放网络视频
                HttpProxyCacheServer proxy = XltbgApplication.getProxy(getActivity());
                // Registering lets onCacheAvailable report download progress for this URL as the
                // seek bar's secondary progress.
                proxy.registerCacheListener(this, videoUrl);
                String proxyUrl = proxy.getProxyUrl(videoUrl);
                videoView.setVideoPath(proxyUrl);
                videoView.start();
            } else {
                ToastHelper.makeText(getActivity(), "视频数据错误").show();
                getActivity().finish();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the user hadn't paused, so a paused or finished video stays stopped
        // after returning.
        if (!paused) {
            videoView.start();
            handler.postDelayed(progressUpdater, progressInterval);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        // The updater is removed so it doesn't read the player while the fragment is in the
        // background.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are removed before the view goes away so neither touches videoView or the
        // activity afterwards.
        handler.removeCallbacks(networkRetryTask);
        handler.removeCallbacks(progressUpdater);
        videoView.stopPlayback();
        XltbgApplication.getProxy(getActivity()).unregisterCacheListener(this);	//结束时注销缓存监听
    }

    //缓存进度回调
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // percentsAvailable is 0–100, matching the seek bar's range used in updateProgress.
        seekBar.setSecondaryProgress(percentsAvailable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pause) {
            // Toggles state, then makes the icon, updater and player match it.
            paused = !paused;

            if (paused == true) {
                pauseButton.setImageResource(R.drawable.camera_video_play);
                handler.removeCallbacks(progressUpdater);
                videoView.pause();
            } else {
                pauseButton.setImageResource(R.drawable.camera_video_pause);
                handler.postDelayed(progressUpdater, progressInterval);
                videoView.start();
            }
        } else if (id == R.id.iv_picture_preview_back) {
            // Same teardown as onDestroy, done before finishing the activity.
            handler.removeCallbacks(networkRetryTask);
            handler.removeCallbacks(progressUpdater);
            videoView.stopPlayback();
            XltbgApplication.getProxy(getActivity()).unregisterCacheListener(this); //结束时注销缓存监听
            getActivity().finish();
        }
    }

    private void updateProgress() {
        // Skips the update when the duration is -1, so it never divides by that value.
        if (videoView.getDuration() != -1) {
            // Current position as a percentage: 15000 ms of 30000 ms gives 50.
            int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration();
            seekBar.setProgress(progress);
            progress = videoView.getCurrentPosition() / 1000;

            // Elapsed seconds use the same format as timeLabel: 0 shows "00:00", 5 shows "00:05",
            // 23 shows "00:23", and anything above 59 shows "01:00".
            if (progress > 59) {
                timeText.setText(String.format("01:00/%s", timeLabel));
            } else if (progress > 9) {
                timeText.setText(String.format("00:%d/%s", progress, timeLabel));
            } else if (progress > 0) {
                timeText.setText(String.format("00:0%d/%s", progress, timeLabel));
            } else {
                timeText.setText(String.format("00:00/%s", timeLabel));
            }

        }
    }

    /**
     * Returns without rescheduling once detached; it only reschedules itself while not paused.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            if (!paused) {
                updateProgress();
                handler.postDelayed(this, progressInterval);
            }
        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Without an active, available and connected network the error is treated as a
        // connectivity loss and retried; otherwise playback is abandoned.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetWorkInfo = cm.getActiveNetworkInfo();
        if (activeNetWorkInfo == null || !activeNetWorkInfo.isAvailable() || !activeNetWorkInfo.isConnected()) {
            compressProgress.setVisibility(View.VISIBLE);
            // A spinner shows while networkRetryTask waits for the network.
            handler.postDelayed(networkRetryTask, retryDelay);
        } else {
            compressProgress.setVisibility(View.GONE);
            showErrorDialog("播放器出现错误，停止播放！");
        }

        // Returning true marks the error as handled, so VideoView doesn't show its own error
        // dialog.
        return true;
    }


    /**
     * Polls connectivity, tripling the delay each time: waits of 1000, 3000, 9000, 27000 and 81000
     * ms, then 243000 reaches the 120000 ms limit and it gives up.
     */
    Runnable networkRetryTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetWorkInfo = cm.getActiveNetworkInfo();
            if (activeNetWorkInfo == null || !activeNetWorkInfo.isAvailable() || !activeNetWorkInfo.isConnected()) {
                // Triples retryDelay, e.g. 3000 becomes 9000.
                retryDelay = retryDelay + 2 * retryDelay;
                if (retryDelay < 1000 * 30 * 4) {
                    handler.postDelayed(networkRetryTask, retryDelay);
                } else {
                    retryDelay = 1000;
                    compressProgress.setVisibility(View.GONE);
                    showErrorDialog("网络状况不佳，停止播放");
                }
            } else {
                // When the network is back the delay is reset and the proxied URL is reloaded from
                // the start.
                retryDelay = 1000;
                videoView.stopPlayback();
                HttpProxyCacheServer proxy = XltbgApplication.getProxy(getActivity());
                String proxyUrl = proxy.getProxyUrl(videoUrl);
                videoView.setVideoPath(proxyUrl);
                videoView.start();
                compressProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only when the arguments gave no length is it taken from the prepared player, e.g. 42500
        // ms becomes 42 s; the new label shows at the next progress update.
        if (videoTime == 0) {
            videoTime = (mp.getDuration() / 1000);
            if (videoTime >= 60) {
                timeLabel = "01:00";
            } else if (videoTime >= 10) {
                timeLabel = String.format("00:%d", videoTime);
            } else {
                timeLabel = String.format("00:0%d", videoTime);
            }
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        // Marking completion as paused keeps onResume from restarting the video and leaves the
        // play icon shown.
        paused = true;
        seekBar.setProgress(0);
        timeText.setText(String.format("00:00/%s", timeLabel));
        pauseButton.setImageResource(R.drawable.camera_video_play);
    }

    private void showErrorDialog(String message) {
        // Dismissing the dialog also closes the activity, so every error shown here ends playback.
        final CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setMessage(message);
        dialog.setNegativeButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
    }

}
