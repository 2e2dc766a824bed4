/*
 * Shows the selected level's scores on the level screen and acts on that level: resume plays it in
 * the game view, and save posts its newest score through the host. Every call rereads the level's
 * ScoreStore, so the shown text and the posted score include scores added since.
 */
package net.dalrezo.android.game;

import android.widget.TextView;

import java.util.List;

import net.dalrezo.core.model.Level;

/**
 * The selected level's scores on the level screen: shows them, plays the level and posts its
 * newest score.
 */
public class SaveMenu {

	private final PauseMenu owner;

	private final TextView scoreText;

	private int levelIndex;

	SaveMenu(PauseMenu owner, TextView scoreText) {
		this.owner = owner;
		this.scoreText = scoreText;
	}

	private Level getLevel() {
		return owner.getApp().getGameData().getLevels().get(levelIndex);
	}

	private ScoreStore loadScores() {
		ScoreStore store = new ScoreStore(owner.getApp(), getLevel().getId());
		store.load();
		return store;
	}

	/** Shows level index's recent and high scores. */
	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
		ScoreStore store = loadScores();
		// Example text: "Level 2", then "Recent: 120 90" and "High: 300 120" on lines of their
		// own; an empty list leaves just its label.
		StringBuilder sb = new StringBuilder("Level ").append(getLevel().getId());
		appendScores(sb.append("\nRecent:"), store.getRecentScores());
		appendScores(sb.append("\nHigh:"), store.getHighScores());
		scoreText.setText(sb);
	}

	private static void appendScores(StringBuilder sb, List scores) {
		for (int i = 0; i < scores.size(); ++i) {
			sb.append(' ').append(((ScoreEntry) scores.get(i)).getScore());
		}
	}

	/** Plays the level in the game view. */
	public void resume() {
		GameView gameView = owner.getGameView();
		// The level is set before the view is shown, so frames start with its settings.
		gameView.setLevel(levelIndex);
		owner.getActivity().showScreen(gameView);
	}

	/** Posts the level's newest score, when it has one. */
	public void save(String deviceId) {
		List recent = loadScores().getRecentScores();
		if (!recent.isEmpty()) {
			ScoreEntry entry = (ScoreEntry) recent.get(0);
			// Entry 0 of the recent list is posted; the remaining arguments are fixed at 0, null
			// and false.
			owner.getApp().postScore(entry.getScore(), entry.getDate(), getLevel().getId(), 0, null, false);
		}
	}
}
