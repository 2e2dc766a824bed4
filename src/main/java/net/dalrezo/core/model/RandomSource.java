/*
 * Wraps one shared Random behind class-level locks, so all threads draw from the same sequence.
 */
package net.dalrezo.core.model;

import java.util.Random;

/**
 * The game's random numbers; the same seed gives the same sequence.
 */
public final class RandomSource {
	private static final Random random = new Random();

	private RandomSource() {
	}

	public static synchronized void setSeed(int seed) {
		random.setSeed(seed);
	}

	/** 0 to n - 1. */
	public static synchronized int nextInt(int n) {
		// n must be positive, or Random throws.
		return random.nextInt(n);
	}
}
