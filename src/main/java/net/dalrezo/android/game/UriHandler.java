/*
 * Logs each link under AppHost.TAG and returns false for every one, so the caller handles all
 * links itself.
 */
package net.dalrezo.android.game;

import android.net.Uri;

/**
 * Takes the links that the app's own paths don't: in this build there are none, so each is left
 * to AppHost.handleUri.
 */
public class UriHandler {

	private final AppHost host;

	public UriHandler(AppHost host) {
		this.host = host;
	}

	/** Whether the link was taken. */
	public boolean handle(GameActivity activity, Uri uri) {
		host.log(AppHost.TAG, "link: " + uri);
		return false;
	}
}
