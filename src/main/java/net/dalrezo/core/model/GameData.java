/*
 * Holds the level list and the index of the level in play, where current starts at 0.
 */
package net.dalrezo.core.model;

/**
 * The game's levels and the index of the one being played.
 */
public class GameData {
	private final LevelList levels;
	private int current;

	public GameData(LevelList levels) {
		this.levels = levels;
	}

	public LevelList getLevels() {
		return levels;
	}

	public void setCurrent(int index) {
		this.current = index;
	}

	/** Whether a level follows the current one. */
	public boolean hasNextLevel() {
		// For example, index 2 of three levels gives 3 < 3, which is false.
		return current + 1 < levels.size();
	}
}
