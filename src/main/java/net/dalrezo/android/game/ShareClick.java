/*
 * A click listener that shares the level menu's current item by its id, with 7 as the first
 * argument.
 */
package net.dalrezo.android.game;

import android.view.View;

class ShareClick implements View.OnClickListener {
	final PauseMenu owner;
	ShareClick(PauseMenu owner) {
		this.owner = owner;
	}
		public void onClick(View view) {
			owner.getLevelMenu().share(7, owner.getLevelMenu().getCurrentItem().getId());
		}
	}
