/*
 * A mutable int that starts at 0 unless a value is given.
 */
package net.dalrezo.level.core;

/**
 * An int holder.
 */
public class Counter {
	private int value;

	public Counter() {
	}

	public Counter(int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}

	public void set(int value) {
		this.value = value;
	}
}
