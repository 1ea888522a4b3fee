/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer. The real one serves videos through a
 * local proxy while caching them; here there is no proxy: getProxyUrl(url) gives a file:// URI of
 * the cached copy when the video is fully cached (named by file.Md5FileNameGenerator in
 * StorageUtils.getIndividualCacheDirectory(context)), else the URL itself while a background
 * download fills the cache. Listeners registered for a URL get the percent cached on the main
 * thread as it grows, and 100 when done or already cached; a failed download leaves nothing
 * cached (logged).
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {
	private final File cacheDir;
	private final Md5FileNameGenerator names = new Md5FileNameGenerator();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, List<CacheListener>> listeners = new HashMap<String, List<CacheListener>>();
	private final Set<String> downloading = new HashSet<String>();

	public HttpProxyCacheServer(Context context) {
		cacheDir = StorageUtils.getIndividualCacheDirectory(context);
	}

	/** Registers a listener for the caching of url. */
	public void registerCacheListener(CacheListener listener, String url) {
		synchronized (listeners) {
			List<CacheListener> list = listeners.get(url);
			if (list == null) {
				list = new ArrayList<CacheListener>();
				listeners.put(url, list);
			}
			if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	/** Unregisters a listener from every URL. */
	public void unregisterCacheListener(CacheListener listener) {
		synchronized (listeners) {
			Iterator<List<CacheListener>> lists = listeners.values().iterator();
			while (lists.hasNext()) {
				List<CacheListener> list = lists.next();
				list.remove(listener);
				if (list.isEmpty()) {
					lists.remove();
				}
			}
		}
	}

	/** The URI to play url from: the cached file's when complete, else url (and caching starts). */
	public String getProxyUrl(final String url) {
		final File file = new File(cacheDir, names.generate(url));
		if (file.isFile()) {
			notifyListeners(file, url, 100);
			return Uri.fromFile(file).toString();
		}
		synchronized (downloading) {
			if (!downloading.add(url)) {
				return url;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, file);
				} finally {
					synchronized (downloading) {
						downloading.remove(url);
					}
				}
			}
		}, "video-cache").start();
		return url;
	}

	/** Downloads into NAME.download and renames it to NAME once complete. */
	private void download(String url, File file) {
		File part = new File(cacheDir, file.getName() + ".download");
		HttpURLConnection connection = null;
		try {
			if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
				throw new IOException("cannot create " + cacheDir);
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			long length = connection.getContentLengthLong();
			long done = 0;
			int reported = -1;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[64 * 1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					int percent = length > 0 ? (int) (done * 100 / length) : 0;
					if (percent != reported && percent < 100) {
						reported = percent;
						notifyListeners(part, url, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (length >= 0 && done != length) {
				throw new IOException("got " + done + " of " + length + " bytes");
			}
			// Nothing here ever evicts old files, unlike the library, which keeps its cache under
			// a size limit.
			if (!part.renameTo(file)) {
				throw new IOException("cannot rename " + part + " to " + file);
			}
			notifyListeners(file, url, 100);
		} catch (IOException e) {
			// The partial file is dropped, so the next attempt starts from byte 0; the library
			// keeps its .download file and resumes.
			part.delete();
			Log.w("VideoCache", "caching " + url + " failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void notifyListeners(final File file, final String url, final int percent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<CacheListener> targets;
				synchronized (listeners) {
					List<CacheListener> list = listeners.get(url);
					if (list == null) {
						return;
					}
					targets = new ArrayList<CacheListener>(list);
				}
				for (CacheListener listener : targets) {
					listener.onCacheAvailable(file, url, percent);
				}
			}
		});
	}
}
