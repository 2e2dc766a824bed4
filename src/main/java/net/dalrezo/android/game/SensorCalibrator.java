/*
 * Shows a dialog for calibrating the accelerometer's neutral X. Opening it creates a sensor reader
 * and a ticker that calls back into this listener every 30 ms, and onStart starts the reader.
 * saveSetting stores either the current reading plus the stored neutral value, or 0 on reset, and
 * then reloads the settings. stopSensor releases both objects, after which saveSetting and onStart
 * do nothing.
 */
package net.dalrezo.android.game;

import android.app.AlertDialog;

public class SensorCalibrator implements SensorListener {
	
	private AppHost host;
	public AppHost getHost() {
		return host;
	}
	
	public SensorCalibrator(AppHost host) {
		this.host = host;
	}
	
	protected SensorReader sensor = null;
	protected SensorTicker ticker;
	
	public void showCalibrationDialog() {
		startSensor();
		
		String message = "Current setting: "
			+ String.format("%+.3f",getHost().getAccelerometerNeutralX())
			+ "\n\nHold your device neutrally, and press 'Calibrate'.";
		new AlertDialog.Builder(getHost().getContext())
			.setTitle("Accelerometer")
			.setMessage(message)
			.setPositiveButton("Calibrate", new CalibrateClick(this))
			.setNeutralButton("Reset", new ResetClick(this))
			.setNegativeButton("Done", null)
			.show();
	}
	private void startSensor() {
		// Repeat calls while the sensor already exists reuse it and do not schedule a second
		// ticker.
		if (sensor == null) {
			sensor = new SensorReader(getHost());
			sensor.configure(30.0f, getHost().getPlatformVariant(), -4.0f); 
			ticker = new SensorTicker(getHost());
			// 30,000,000 ns is a 30 ms period.
			ticker.schedule(this, 30000000L);
		}
	}
	public void stopSensor() {
		if (sensor != null) {
			sensor.stop();
			sensor = null;
		}
		if (ticker != null) {
			ticker.cancel();
			ticker = null;
		}
	}
	final void saveSetting(boolean reset) {
		if (sensor != null) {
			// Example: a stored neutral of 0.200 and a reading of 0.050 save 0.250. A reset saves
			// 0.
			float sensorValue = !reset ? sensor.getValue() + getHost().getAccelerometerNeutralX() : 0;
			AppSettings s = getHost().getSettings();
			s.getEditor().putString(getHost().accelerometerNeutralXKey(), Float.toString(sensorValue));
			s.save();
			// The settings are reloaded so the new neutral value takes effect at once.
			getHost().loadSettings();
		}
	}
	@Override
	public void onStart() {
		if (sensor != null) {
			sensor.start();
		}
	}
	@Override
	public void onTick() {
		
	}
	
}
