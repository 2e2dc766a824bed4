package net.dalrezo.android.game;

import android.view.View;

/**
 * Click listener that opens the accelerometer calibration dialog, which shows the stored neutral X.
 */
class ShowSettingClick implements View.OnClickListener {
	final PauseMenu owner;
	ShowSettingClick(PauseMenu owner) {
		this.owner = owner;
	}
		public void onClick(View view) {
			
			new SensorCalibrator(owner.getApp()).showCalibrationDialog();
		}
	}
