/*
 * A dialog button listener that calls saveSetting(true) on its SensorCalibrator for any button.
 */
package net.dalrezo.android.game;

import android.content.DialogInterface;

/**
 * Saves 0 as the neutral X.
 */
class ResetClick implements DialogInterface.OnClickListener {
	final SensorCalibrator owner;

	ResetClick(SensorCalibrator owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.saveSetting(true);
	}
}
