/*
 * Hosts the app's screens in one FrameLayout, swapping the single visible Screen's view in and out
 * and forwarding activity results and key presses to it. Subclasses decide through
 * isDrawApiDisabled whether the window is hardware accelerated; the flag is set before
 * setContentView.
 */
package net.dalrezo.android.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Shows one Screen at a time and hands activity results and keys to it.
 */
public abstract class BaseActivity extends Activity {

	private FrameLayout frame;

	private Screen screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Acceleration is requested only when the subclass returns false.
		if (!isDrawApiDisabled()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		frame = new FrameLayout(this);
		setContentView(frame);
	}

	protected abstract boolean isDrawApiDisabled();

	public Screen getScreen() {
		return screen;
	}

	/** null hides the current screen. */
	public void showScreen(Screen next) {
		showScreen(next, 0);
	}

	/** Shows next, sliding it in with the animation animRes unless that is 0. */
	public void showScreen(Screen next, int animRes) {
		// Showing the same screen again does nothing, so onHide and onShow are not repeated.
		if (next == screen) {
			return;
		}
		// The old screen's view is removed and its onHide runs before the new one is added, so at
		// most one screen is ever in the frame.
		if (screen != null) {
			frame.removeView(screen.getView());
			screen.onHide();
		}
		screen = next;
		if (next != null) {
			frame.addView(next.getView());
			if (animRes != 0) {
				next.getView().startAnimation(AnimationUtils.loadAnimation(this, animRes));
			}
			// onShow runs after the view is attached and its animation has started.
			next.onShow();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (screen != null) {
			screen.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the screen does not take fall back to the default Activity handling.
		if (screen != null && screen.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
