/*
 * A Runnable that checks the held view only when it runs, and acts on it only if the view is
 * detached from any parent.
 */
package net.dalrezo.android.game;

/**
 * 親ビューから外れている adView に対して b() を呼ぶ。
 */
class AdRemoveTask implements Runnable {
	final PauseMenu owner;
	AdRemoveTask(PauseMenu owner, final com.google.ads.h adView) {
		this.owner = owner;
		this.adView = adView;
	}
	private final com.google.ads.h adView;
	public void run() {
		if (adView.getParent() == null) {
			adView.b();
		}
	}
}
