/*
 * The shared context that screens reach through getApp. It holds the painter, sound and score
 * listener given to setup, the level manager that registers itself, the settings map and the
 * screen in play. setup must run before painting, sound or submitScore are used, since those
 * fields start as null.
 */
package net.dalrezo.level.core;

import android.util.Log;

import java.util.Map;

/**
 * The engine's host: holds the painter, sound, the current level's settings and depth, the level
 * manager and the current screen, and hands a finished play's score to its listener.
 */
public class GameHost {
	public static final String TAG = GameHost.class.getSimpleName();

	/** Receives the score of a finished play. */
	public interface ScoreListener {
		void onScore(int score);
	}

	private final Config config = new Config();
	private final Clock clock = new Clock();
	private Painter painter;
	private Sound sound;
	private ScoreListener scoreListener;
	private Map settings;
	private LevelListManager levels;
	private Screen screen;

	public void setup(Painter painter, Sound sound, ScoreListener scoreListener) {
		this.painter = painter;
		this.sound = sound;
		this.scoreListener = scoreListener;
	}

	public Painter getPainter() {
		return painter;
	}

	public Sound getSound() {
		return sound;
	}

	public Config getConfig() {
		return config;
	}

	public Clock getClock() {
		return clock;
	}

	/** The current level's settings. */
	public Map getSettings() {
		return settings;
	}

	public void setSettings(Map settings) {
		this.settings = settings;
	}

	public LevelListManager getLevels() {
		return levels;
	}

	/**
	 * Package-private; the LevelListManager constructor calls it.
	 */
	void setLevels(LevelListManager levels) {
		this.levels = levels;
	}

	public Screen getScreen() {
		return screen;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	/**
	 * Draws with the painter passed in, not the host's own.
	 */
	public TextLabel createLabel(Painter painter) {
		return new TextLabel(painter);
	}

	/** Ends the play, then hands its score on. */
	public void submitScore(int score) {
		// Cleared before the listener runs, so a screen the listener sets is kept.
		this.screen = null;
		scoreListener.onScore(score);
	}

	public void log(String message) {
		Log.d(TAG, message);
	}

	/** Turns the hue of every image by hue degrees and changes its saturation by saturation %. */
	public void setPalette(int hue, int saturation) {
		painter.setPalette(hue, saturation);
	}
}
