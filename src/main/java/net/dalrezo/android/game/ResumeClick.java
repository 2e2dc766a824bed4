package net.dalrezo.android.game;

import android.view.View;

class ResumeClick implements View.OnClickListener {
	final PauseMenu owner;
	ResumeClick(PauseMenu owner) {
		this.owner = owner;
	}
		/**
		 * Resume is delegated to the owner's save menu.
		 */
		public void onClick(View arg0) {
			owner.getSaveMenu().resume();
		}
	}
