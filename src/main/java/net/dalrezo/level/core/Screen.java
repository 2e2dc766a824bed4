/*
 * Base for a game screen, bound to the GameHost it was built with. Subclasses supply the size, the
 * frame update, the drawing and the frame delay.
 */
package net.dalrezo.level.core;

/**
 * One screen of the game. The game view calls reset() every getDelay() ms, then draw().
 */
public abstract class Screen {
	private final GameHost host;

	public Screen(GameHost host) {
		this.host = host;
	}

	public final GameHost getApp() {
		return host;
	}

	/** Design width. */
	public abstract int getWidth();

	/** Design height. */
	public abstract int getHeight();

	/** One frame's update. */
	public abstract void reset();

	public abstract void draw();

	/** Milliseconds between frames. */
	public abstract float getDelay();

	/** The label of action key, or null when it has none. */
	public String getHint(int key) {
		return null;
	}

	/**
	 * The base ignores every action key, which matches its null hint.
	 */
	public void onAction(int key) {
	}
}
