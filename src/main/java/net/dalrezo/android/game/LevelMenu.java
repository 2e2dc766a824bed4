/*
 * Tracks the level index chosen on the level screen and resolves it through the owner's game data;
 * sharing passes a target and a level id to the host's openJumpUrl.
 */
package net.dalrezo.android.game;

import net.dalrezo.core.model.Level;

/**
 * The level selected on the level screen, and sharing it.
 */
public class LevelMenu {

	private final PauseMenu owner;

	/**
	 * A position in the level list, not a level id.
	 */
	private int levelIndex;

	LevelMenu(PauseMenu owner) {
		this.owner = owner;
	}

	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	public Level getCurrentItem() {
		return owner.getApp().getGameData().getLevels().get(levelIndex);
	}

	/** Opens the server's jump page for target and the level. */
	public void share(int target, int levelId) {
		owner.getApp().openJumpUrl(target, levelId);
	}
}
