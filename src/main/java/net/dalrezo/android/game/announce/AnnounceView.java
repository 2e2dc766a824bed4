/*
 * Shows the announce banner, using the banner image cached by the last stored reply. When there is
 * none, or loading fails, it uses the built-in default for the current orientation. It records the
 * manager's version at each load and reloads when it is attached after CheckThread has moved that
 * version on. setup must run before attaching, because refresh reads both the host and the
 * manager.
 */
package net.dalrezo.android.game.announce;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import net.dalrezo.android.game.AppHost;
import net.dalrezo.android.res.Drawables;

/**
 * The announce banner: the banner image of the last reply, else the default banner. It is loaded
 * again when it shows after a newer check.
 */
public class AnnounceView extends ImageView {

	private AppHost host;

	private AnnounceManager manager;

	/**
	 * The manager's version at the last load, compared on attach to detect a newer stored reply.
	 */
	private int version;

	public AnnounceView(Context context) {
		super(context);
	}

	public void setup(AppHost host, AnnounceManager manager) {
		this.host = host;
		this.manager = manager;
		refresh();
	}

	public static File getCacheFile(File dir, String key) {
		return new File(dir, key);
	}

	/** The last reply, kept for its image list. */
	static File getBundleFile(File dir) {
		return new File(dir, "bundle.json");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check skips the reload for a view attached before setup.
		if (manager != null && version != manager.getVersion()) {
			refresh();
		}
	}

	private void refresh() {
		version = manager.getVersion();
		File dir = manager.getCacheDir();
		Bitmap banner = null;
		if (getBundleFile(dir).isFile()) {
			try {
				AnnounceBundle bundle = AnnounceBundle.parse(new String(ListUtil.readAll(new FileInputStream(getBundleFile(dir))), "UTF-8"));
				if (bundle.images.containsKey("banner")) {
					banner = manager.loadBitmap("banner", bundle, dir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (banner != null) {
			setImageBitmap(banner);
		} else {
			setImageResource(host.isLandscape() ? Drawables.announce_banner_default_l : Drawables.announce_banner_default_p);
		}
	}
}
