/*
 * The callbacks passed to SensorTicker.schedule; SensorCalibrator implements them.
 */
package net.dalrezo.android.game;

public interface SensorListener {

	public void onStart();
	public void onTick();
}
