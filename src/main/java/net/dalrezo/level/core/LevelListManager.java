/*
 * Links itself to its host on construction; the base onSelect does nothing.
 */
package net.dalrezo.level.core;

/**
 * Registers with its host as the level manager; onSelect starts a level.
 */
public class LevelListManager {
	private final GameHost host;
	/**
	 * Any nonzero value counts as cleared in isCurrentCleared.
	 */
	private int cleared;

	public LevelListManager(GameHost host) {
		this.host = host;
		host.setLevels(this);
	}

	public GameHost getHost() {
		return host;
	}

	public void onSelect(int index) {
	}

	/** Marks the current level: 1 cleared, 0 not. */
	public void setCurrentCleared(int cleared) {
		this.cleared = cleared;
	}

	public boolean isCurrentCleared() {
		return cleared != 0;
	}
}
