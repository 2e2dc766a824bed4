/*
 * Keeps a fixed-period schedule in elapsed-realtime nanoseconds; it has no thread of its own, so
 * onTick fires only when some caller invokes tick().
 */
package net.dalrezo.android.game;

import android.os.SystemClock;

/**
 * A periodic timer: start calls the listener's onStart, then tick() calls its onTick once per
 * period.
 */
public class TimerCore {

	public static final String TAG = TimerCore.class.getSimpleName();

	private final AppHost host;

	private SensorListener listener;

	private long period;

	private long next;

	private boolean running;

	public TimerCore(AppHost host) {
		this.host = host;
	}

	public void start(SensorListener listener, long periodNanos) {
		host.log(TAG, "start " + periodNanos);
		this.listener = listener;
		this.period = periodNanos;
		this.next = SystemClock.elapsedRealtimeNanos() + periodNanos;
		this.running = true;
		// onStart runs at once; the first onTick comes one period later.
		listener.onStart();
	}

	/** Calls onTick when a period has passed since the last one. */
	public void tick() {
		long now = SystemClock.elapsedRealtimeNanos();
		if (running && now >= next) {
			// With period 10 and next at 100, a tick at 101 sets next to 110, keeping the phase. A
			// tick at 135 sets next to 135, dropping the missed periods instead of firing them in
			// a burst.
			next = Math.max(next + period, now);
			listener.onTick();
		}
	}

	public boolean isRunning() {
		return running;
	}

	/** Nanoseconds to the next tick. */
	public long getDelayNanos() {
		return Math.max(0, next - SystemClock.elapsedRealtimeNanos());
	}

	public void stop() {
		// The listener and the schedule are kept; start sets them anew.
		running = false;
	}
}
