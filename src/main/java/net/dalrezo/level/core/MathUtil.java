/*
 * Small helpers for seeded random ints and for clamping to a range.
 */
package net.dalrezo.level.core;

import net.dalrezo.core.model.RandomSource;

public final class MathUtil {
	private MathUtil() {
	}

	/** 0 to n - 1, from the game's seeded random numbers. */
	public static int randomInt(int n) {
		return RandomSource.nextInt(n);
	}

	/**
	 * clamp(5, 0, 3) gives 3 and clamp(-2, 0, 3) gives 0; when min exceeds max, min wins.
	 */
	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
