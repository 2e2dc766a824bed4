package net.dalrezo.android.game;

import android.view.View;

/**
 * Click listener that reads the accelerometer neutral X from the owner's app.
 */
class ShowSettingClick implements View.OnClickListener {
	final PauseMenu owner;
	ShowSettingClick(PauseMenu owner) {
		this.owner = owner;
	}
		public void onClick(View arg0) {
			
			owner.getApp().getAccelerometerNeutralX();
		}
	}
