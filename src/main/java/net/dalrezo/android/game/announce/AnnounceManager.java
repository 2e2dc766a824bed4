/*
 * Decides when to run an announcement check and shows popup notices from the stored announcement
 * status. checkAnnounce loads the saved AnnounceStatus, then either starts a CheckThread or, while
 * the check interval is still open, goes straight to showPopupAd. pause marks the manager
 * suspended and drops decoded bitmaps. Status is kept as a Java-serialized object in a per-game
 * private directory and written through a temporary file. A popup appears only when the pending
 * context from setPopupContext matches the popup's context mask.
 */
package net.dalrezo.android.game.announce;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.game.AppHost;
import net.dalrezo.android.game.GameActivity;
import net.dalrezo.android.game.GameUtils;

public class AnnounceManager {

	public static final String logTag = AnnounceManager.class.getSimpleName();

	private GameActivity host;

	/**
	 * While true, checkAnnounce does nothing; it starts false and this class never sets it true.
	 */
	protected volatile boolean running;

	/**
	 * Decoded bitmaps keyed by name.revision cache key, guarded by synchronizing on the map
	 * itself.
	 */
	protected Map bitmapCache = new HashMap();

	private Object statusLock = new Object();

	private Object popupLock = new Object();

	protected AnnounceStatus status = new AnnounceStatus();

	/**
	 * Bitmask of the requester wanting a popup; 0 means none is pending, and showPopupAd resets it
	 * to 0 once it commits to showing.
	 */
	volatile int popupContext = 0;

	/**
	 * Set by pause and cleared by checkAnnounce under popupLock; while true, showPopupAd stops
	 * before saving or showing.
	 */
	protected volatile boolean suspended;

	private volatile int version = 1;

	public static boolean isAdSetting(String key) {
		return key != null && ("admobEnable".equals(key) || "adKeywords".equals(key) || "forceOldAdMob".equals(key)
				|| "admobRefreshInterval".equals(key));
	}

	public AnnounceManager(GameActivity activity) {
		host = activity;
		running = false;
		suspended = false;
	}

	public AppHost getAppHost() {
		return host.getGameApp();
	}

	public void checkAnnounce() {
		synchronized (popupLock) {
			suspended = false;
		}
		if (!running) {
			loadStatus();
			boolean doCheck = true;
			double now = ListUtil.now();
			// The check is skipped only while now lies in [lastCheck, nextCheck). A fresh status
			// with both at 0, or a clock set back before lastCheck, forces a check; e.g. lastCheck
			// 100, nextCheck 400, now 250 skips.
			if (status.lastCheck <= now && now < status.nextCheck) {
				getAppHost().log(logTag, "AM:skip check");
				showPopupAd();
				doCheck = false;
			} else {
				status.lastCheck = now;
			}
			if (doCheck)
				new CheckThread(this).start();
		}
	}

	public void pause() {
		synchronized (popupLock) {
			suspended = true;
		}
		clearBitmapCache();
	}

	protected void clearBitmapCache() {
		synchronized (bitmapCache) {
			bitmapCache.clear();
		}
	}

	protected Object getStatusLock() {
		return statusLock;
	}

	public Object getPopupLock() {
		return popupLock;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public static String cacheKeyOf(List params) {
		AnnounceKey key = new AnnounceKey(params);
		return key.key;
	}

	protected File getCacheDir() {
		// Mode 0 is Context.MODE_PRIVATE, and the game id keeps each game's cache apart.
		return getAppHost().getContext().getDir("dalrezo_announce_cache_" + getAppHost().getGameId(), 0);
	}

	protected File getStatusFile() {
		return new File(getCacheDir(), "status.dat");
	}

	/**
	 * status をファイルから読み込む
	 */
	protected void loadStatus() {
		synchronized (statusLock) {

			File statusFilePath = getStatusFile();
			getAppHost().log(logTag, "statusFilePath: " + statusFilePath);

			// A missing or unreadable file, or one holding another type, leaves the current status
			// unchanged.
			if (statusFilePath.isFile()) {
				try {
					FileInputStream fis = new FileInputStream(statusFilePath);
					try {
						ObjectInputStream is = new ObjectInputStream(fis);
						Object obj = is.readObject();
						if (obj != null)
							status = (AnnounceStatus) obj;
					} finally {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * status をファイルに書き込む
	 */
	protected void saveStatus() {
		File statusFilePath = getStatusFile();
		// Serializing to memory first means a failure before writeFileAtomic leaves the old file
		// untouched.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream os = new ObjectOutputStream(baos);
			os.writeObject(status);
			os.close();
			ListUtil.writeFileAtomic(statusFilePath, baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getSetting(String key, String defaultValue) {
		HashMap settings;
		// Only the reference is read under the lock; the lookup then runs on that map, whose
		// values must be Strings.
		synchronized (this) {
			settings = status.settings;
		}
		if (settings != null) {
			String v = (String) settings.get(key);
			if (v != null)
				defaultValue = v;
		}
		return defaultValue;
	}

	public int getIntSetting(String key, int defaultValue) {
		String str = getSetting(key, null);
		if (str != null) {
			// A value that is not an integer, e.g. "10s", falls back to defaultValue.
			try {
				return Integer.parseInt(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * AnnounceView 를 이 뷰에 추가하고 초기화한다
	 */
	public void attachView(AppHost host, View view) {
		AnnounceView avr = new AnnounceView(host.getContext());
		// The view must be a ViewGroup with layout params set; the new AnnounceView takes the same
		// width and height.
		ViewGroup vg = (ViewGroup) view;
		ViewGroup.LayoutParams lp = vg.getLayoutParams();
		vg.addView(avr, new ViewGroup.LayoutParams(lp.width, lp.height));
		avr.setup(host, this);
	}

	protected Bitmap loadBitmap(String tname, AnnounceBundle bundle, File files) {
		// The bundle's image entry for tname is a parameter list that becomes the name.revision
		// key, naming both the cache file and the map entry.
		String fname = AnnounceManager.cacheKeyOf((List) bundle.images.get(tname));
		File f = AnnounceView.getCacheFile(files, fname);
		Bitmap bmp;
		synchronized (bitmapCache) {
			bmp = (Bitmap) bitmapCache.get(fname);
		}
		// Decoding runs outside the lock, so two threads may decode the same file; only non-null
		// results are cached.
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(f.getPath(), GameUtils.getDecodeOptions());
			if (bmp != null) {
				synchronized (bitmapCache) {
					bitmapCache.put(fname, bmp);
				}
			}
		} else {
			getAppHost().log(logTag, "bmpCache hit:" + fname);
		}
		return bmp;
	}

	public void setPopupContext(int c) {
		getAppHost().log(logTag, "setPopupAdContext:" + c);
		this.popupContext = c;
		showPopupAd();
	}

	void showPopupAd() {
		try {
			getAppHost().log(logTag, "processPopupAd");
			// Read once so a concurrent setPopupContext cannot change the mask between checks.
			final int context = this.popupContext;
			if (context == 0)
				return;

			List popup;
			synchronized (this) {
				popup = status.popupData;
				if (popup == null)
					return;
			}

			// popupData layout: 1 context mask, 2 id, 3 expiry in epoch seconds (0 or less means
			// none), 4 title, 5 message, 6 button list. E.g. mask 6 matches context 2 or 4 but not
			// 1.
			int contexts = ListUtil.getInt(popup, 1);
			if ((contexts & context) == 0)
				return;

			int id = ListUtil.getInt(popup, 2);
			// Id 0 means no popup; matching lastShownId keeps each popup to one showing.
			if (id == 0 || id == status.lastShownId)
				return;

			int expire = ListUtil.getInt(popup, 3);
			if (0 < expire && ListUtil.now() > expire)
				return;

			String title = ListUtil.getString(popup, 4);
			String message = ListUtil.getString(popup, 5);
			List buttons = ListUtil.getList(popup, 6);
			if (buttons == null)
				return;

			// Recorded and the context cleared before the dialog is built, so a repeat call cannot
			// show the same popup twice.
			status.lastShownId = id;
			this.popupContext = 0;
			synchronized (getPopupLock()) {
				if (isSuspended())
					return;
				saveStatus();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getAppHost().getContext());
			if (title != null && title.length() > 0)
				builder.setTitle(title);
			if (message != null && message.length() > 0)
				builder.setMessage(message);
			for (int i = 0; i < buttons.size(); ++i) {
				List button = ListUtil.getList(buttons, i);
				if (button == null)
					continue;
				String label = ListUtil.getString(button, 0);
				if (label == null)
					label = "";
				String target = ListUtil.getString(button, 1);
				ButtonListener listener = null;
				// A button without a target gets no listener, so a click only closes the dialog.
				if (target != null && target.length() > 0) {
					listener = new ButtonListener(this, target);
				}

				// First button is positive; the second is negative when there are exactly two,
				// otherwise neutral; the third is negative; any more are logged and dropped.
				switch (i) {
				case 0:
					builder.setPositiveButton(label, listener);
					break;
				case 1:
					if (buttons.size() == 2)
						builder.setNegativeButton(label, listener);
					else
						builder.setNeutralButton(label, listener);
					break;
				case 2:
					builder.setNegativeButton(label, listener);
					break;
				default:
					getAppHost().log(logTag, "too many buttons in popup: " + label);
					break;
				}
			}

			GameUtils.showDialog(builder.create());

		} catch (RuntimeException e) {
			e.printStackTrace();
			// Errors are swallowed in release builds but rethrown when debuggable so they surface
			// during development.
			if (getAppHost().isDebuggable())
				throw e;
		}

	}

	public int getVersion() {
		return version;
	}

	public void incrementVersion() {
		version++;
	}

}
