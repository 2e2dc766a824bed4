/*
 * Loads every effect and music clip into one SoundPool at construction and plays them by index.
 * The host's sound settings are checked at each play.
 */
package net.dalrezo.level.core;

import android.media.AudioManager;
import android.media.SoundPool;

import net.dalrezo.android.game.AppHost;

/**
 * The game's sound: effects played once on events and looping music, as the host's settings allow.
 */
public class Sound {
	private final AppHost host;
	/**
	 * At most four streams play at once.
	 */
	private final SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private final int[] effects;
	private final int[] music;
	private int musicStream;

	/** effects and music hold raw resource ids, indexed by event and by music number. */
	public Sound(AppHost host, int[] effects, int[] music) {
		this.host = host;
		this.effects = load(effects);
		this.music = load(music);
	}

	private int[] load(int[] resources) {
		int[] sounds = new int[resources.length];
		for (int i = 0; i < resources.length; ++i) {
			// Load ids are stored in input order, so indices match the given resource arrays.
			sounds[i] = pool.load(host.getContext(), resources[i], 1);
		}
		return sounds;
	}

	/** Plays effect event once. */
	public void trigger(int event) {
		// Event numbers past the end of the effects are ignored.
		if (host.isSoundEffectEnabled() && event < effects.length) {
			pool.play(effects[event], 1f, 1f, 1, 0, 1f);
		}
	}

	/** Starts looping music n in place of the music playing. */
	public void start(int n) {
		stop();
		if (host.isMusicEnabled()) {
			// Plays at volume 0.6 and priority 0; loop -1 repeats forever. The stream id is kept
			// for stop.
			musicStream = pool.play(music[n], 0.6f, 0.6f, 0, -1, 1f);
		}
	}

	public void stop() {
		// 0 means no music, which is also what play returns on failure, so stop then does nothing.
		if (musicStream != 0) {
			pool.stop(musicStream);
			musicStream = 0;
		}
	}

	public void release() {
		pool.release();
	}
}
