/*
 * A click listener that saves through the pause menu's save menu and passes the app host's device
 * id.
 */
package net.dalrezo.android.game;

import android.view.View;

class SaveLevelClick implements View.OnClickListener {
	final PauseMenu owner;
	SaveLevelClick(PauseMenu owner) {
		this.owner = owner;
	}
		public void onClick(View view) {
			owner.getSaveMenu().save(owner.getApp().getDeviceId());
		}
	}
