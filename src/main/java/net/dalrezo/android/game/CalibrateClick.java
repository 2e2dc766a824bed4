/*
 * A dialog button listener that calls saveSetting(false) on its SensorCalibrator for any button,
 * ignoring the dialog and which button was pressed.
 */
package net.dalrezo.android.game;

import android.content.DialogInterface;

/**
 * Saves the current reading as the neutral X.
 */
class CalibrateClick implements DialogInterface.OnClickListener {
	final SensorCalibrator owner;

	CalibrateClick(SensorCalibrator owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.saveSetting(false);
	}
}
