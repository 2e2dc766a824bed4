/*
 * Stores the latest touch for the engine to poll. Each field is volatile, so a write on one thread
 * becomes visible to reads on another.
 */
package net.dalrezo.level.core;

/**
 * The touch, in design pixels, as the game view last saw it.
 */
public class TouchState {
	private volatile boolean pressed;
	private volatile float x;
	private volatile float y;

	public void set(boolean pressed, float x, float y) {
		this.pressed = pressed;
		this.x = x;
		this.y = y;
	}

	public boolean isPressed() {
		return pressed;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
