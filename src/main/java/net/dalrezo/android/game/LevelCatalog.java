/*
 * Maps one-based level ids to raw resource ids; an id of 0, or one above size(), throws
 * ArrayIndexOutOfBoundsException.
 */
package net.dalrezo.android.game;

/**
 * The raw resources of the levels, by level id from 1.
 */
public class LevelCatalog {
	private final int[] resources;

	public LevelCatalog(int[] resources) {
		this.resources = resources;
	}

	public int size() {
		return resources.length;
	}

	/** The raw resource id of level id. */
	public int get(int id) {
		return resources[id - 1];
	}
}
