/*
 * A Runnable that resets the owning pause menu when it runs.
 */
package net.dalrezo.android.game;

class ResetTask implements Runnable {
	final PauseMenu owner;
	ResetTask(PauseMenu owner) {
		this.owner = owner;
	}
		public void run() {
			this.owner.reset();
		}
	}
