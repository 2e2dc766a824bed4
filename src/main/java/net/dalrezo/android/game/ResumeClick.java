/*
 * A click listener that resumes through the owning pause menu's save menu.
 */
package net.dalrezo.android.game;

import android.view.View;

class ResumeClick implements View.OnClickListener {
	final PauseMenu owner;
	ResumeClick(PauseMenu owner) {
		this.owner = owner;
	}
		public void onClick(View view) {
			owner.getSaveMenu().resume();
		}
	}
