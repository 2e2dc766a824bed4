/*
 * Base for the activity's screens: attach must run before getView, since subclasses build their
 * views there, and the show, hide, key and result hooks do nothing by default.
 */
package net.dalrezo.android.game;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

/**
 * One of the activity's screens: attach builds its view, release frees it.
 */
public abstract class Screen {

	private GameActivity activity;

	public void attach(GameActivity activity) {
		this.activity = activity;
	}

	public GameActivity getActivity() {
		return activity;
	}

	public abstract View getView();

	public void release() {
	}

	protected void onShow() {
	}

	protected void onHide() {
	}

	/** Whether the key was taken. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets BaseActivity pass the key on to the Activity.
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
