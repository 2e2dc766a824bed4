/*
 * A Handler that drives a TimerCore on the looper of the thread that created it. schedule starts
 * the timer and posts a first run at once. Each run ticks the timer and posts the next run after
 * the timer's delay, for as long as the timer is running.
 */
package net.dalrezo.android.game;

import android.os.Handler;

public class SensorTicker extends Handler implements Runnable {

	public static final String TAG = SensorTicker.class.getSimpleName();
	
	private TimerCore timer;
	public SensorTicker(AppHost host) {
		this.timer = new TimerCore(host);
	}
	
	public void schedule(SensorListener listener, long periodNanos) {
		timer.start(listener, periodNanos);
		// Pending runs are removed first, so a second schedule does not start a parallel chain.
		removeCallbacks(this);
		post(this);
	}
	
	public void cancel() {
		timer.stop();
		// Stopping the timer alone would still leave one already-posted run, so it is removed
		// here.
		removeCallbacks(this);
	}
	
	public void run() {
		timer.tick();
		if (timer.isRunning()) {
			// ナノ秒をミリ秒に変換して次回を予約する。
			postDelayed(this, timer.getDelayNanos() / 1000000L);
		}
	}
	
}
