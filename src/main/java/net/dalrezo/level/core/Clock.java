/*
 * Reads the uptime clock, which does not advance during deep sleep, as an int.
 */
package net.dalrezo.level.core;

import android.os.SystemClock;

/**
 * The engine's clock.
 */
public class Clock {
	/** Milliseconds since boot. */
	public int getTime() {
		return (int) SystemClock.uptimeMillis();
	}
}
