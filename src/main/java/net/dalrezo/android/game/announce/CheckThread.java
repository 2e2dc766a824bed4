/*
 * Runs one announce check off the UI thread. It fetches the reply, downloads each listed image not
 * already in the cache dir, stores the reply, updates the manager's status, bumps its version and
 * posts the popup to the main looper. Any exception skips every later step, so the status, the
 * stored reply and the version stay as they were.
 */
package net.dalrezo.android.game.announce;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import net.dalrezo.android.game.AppHost;

/**
 * Fetches the announce reply, downloads the images it lists into the cache dir, stores the reply
 * and the new status, and shows the popup on the UI thread. A failed fetch or reply leaves the old
 * status.
 */
public class CheckThread extends Thread {

	private final AnnounceManager manager;

	public CheckThread(AnnounceManager manager) {
		this.manager = manager;
		// Set here rather than in run, so the flag is already true on the calling thread before
		// start is called.
		manager.running = true;
	}

	@Override
	public void run() {
		try {
			AppHost host = manager.getAppHost();
			byte[] reply = fetch(host.buildAnnounceUrl());
			AnnounceBundle bundle = AnnounceBundle.parse(new String(reply, "UTF-8"));
			File dir = manager.getCacheDir();
			for (Iterator i = bundle.images.values().iterator(); i.hasNext(); ) {
				List params = (List) i.next();
				File file = AnnounceView.getCacheFile(dir, AnnounceManager.cacheKeyOf(params));
				if (!file.exists()) {
					ListUtil.writeFileAtomic(file, fetch(host.getServerUrl() + ListUtil.getString(params, 1)));
				}
			}
			// Written only after every listed image is present in the cache, because a failed
			// download throws before this point.
			ListUtil.writeFileAtomic(AnnounceView.getBundleFile(dir), reply);
			synchronized (manager) {
				manager.status.settings = bundle.settings;
				manager.status.popupData = bundle.popup;
				// For example, lastCheck 1000 and interval 3600 give nextCheck 4600.
				manager.status.nextCheck = manager.status.lastCheck + bundle.interval;
			}
			synchronized (manager.getPopupLock()) {
				manager.saveStatus();
			}
			manager.incrementVersion();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					manager.showPopupAd();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.running = false;
		}
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second limits on connecting and reading; a timeout throws and ends the check.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + ": " + url);
			}
			return ListUtil.readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
