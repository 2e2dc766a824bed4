/*
 * Keeps levels in the order they were added and finds them by position or by id.
 */
package net.dalrezo.core.model;

import java.util.ArrayList;

/**
 * The levels in play order.
 */
public class LevelList {
	private final ArrayList levels = new ArrayList();

	public void add(Level level) {
		levels.add(level);
	}

	public int size() {
		return levels.size();
	}

	public Level get(int index) {
		return (Level) levels.get(index);
	}

	/** -1 when level is not in the list. */
	public int indexOf(Level level) {
		return levels.indexOf(level);
	}

	/** Returns null when no level has that id. */
	public Level findLevel(int id) {
		// A linear scan: when ids repeat, the first in play order wins.
		for (int i = 0; i < levels.size(); ++i) {
			if (get(i).getId() == id) {
				return get(i);
			}
		}
		return null;
	}

	/** Every level comes from a file and so carries its hash. */
	public boolean hasDataHash() {
		// True whenever the list is not empty, since every Level computes its hash when it is
		// constructed.
		return !levels.isEmpty();
	}
}
