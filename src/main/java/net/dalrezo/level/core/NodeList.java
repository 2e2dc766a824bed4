/*
 * Chains pushed nodes into a singly linked list. It walks that list to hand out free nodes and to
 * update or draw the active ones, always in push order.
 */
package net.dalrezo.level.core;

/**
 * A pool of nodes kept in the order they were pushed.
 */
public class NodeList {
	private ActiveNode head;
	private ActiveNode tail;

	public void push(ActiveNode node) {
		if (tail == null) {
			head = node;
		} else {
			tail.next = node;
		}
		tail = node;
	}

	public ActiveNode first() {
		return head;
	}

	/** A free node, which the caller activates, or null when all are in use. */
	public ActiveNode obtain() {
		// Returns the first inactive node without activating it, so two calls before activate
		// return the same node.
		for (ActiveNode node = head; node != null; node = node.next) {
			if (!node.isActive()) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Frees every node for reuse; the chain itself never shrinks.
	 */
	public void deactivateAll() {
		for (ActiveNode node = head; node != null; node = node.next) {
			node.deactivate();
		}
	}

	public void updateAll() {
		for (ActiveNode node = head; node != null; node = node.next) {
			if (node.isActive()) {
				node.update();
			}
		}
	}

	public void drawAll() {
		for (ActiveNode node = head; node != null; node = node.next) {
			if (node.isActive()) {
				node.draw();
			}
		}
	}
}
