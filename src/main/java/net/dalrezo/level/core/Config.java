/*
 * Holds the depth, which is the one-based number of the level being played.
 */
package net.dalrezo.level.core;

/**
 * The engine's settings for the current play.
 */
public class Config {
	private int depth;

	/** The current level's number, from 1. */
	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
