/*
 * Base for pooled objects: a flag marks a node as in use, and a link threads it into a NodeList.
 */
package net.dalrezo.level.core;

/**
 * A pooled object of a NodeList, updated and drawn each frame while it is active.
 */
public abstract class ActiveNode {
	private boolean active;
	/**
	 * Written only by NodeList.push; null on the last node.
	 */
	ActiveNode next;

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public ActiveNode getNext() {
		return next;
	}

	public abstract void update();

	public abstract void draw();
}
