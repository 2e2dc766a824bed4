/*
 * A click listener that sets one fixed level index in both the level menu and the save menu of the
 * pause menu, so both act on the same level.
 */
package net.dalrezo.android.game;

import android.view.View;

class LevelClick implements
View.OnClickListener {
	final PauseMenu owner;
	private final int levelIndex;
	LevelClick(PauseMenu owner, int levelIndex) {
		this.owner = owner;
		this.levelIndex = levelIndex;
	}
		public void onClick(View view) {
			
			owner.getLevelMenu().setLevelIndex(this.levelIndex);
			owner.getSaveMenu().setLevelIndex(this.levelIndex);
		}
	}
