/*
 * Smooths the accelerometer's X axis. start registers with the sensor manager, and each event
 * clamps the reading and blends it into x. getValue subtracts the host's neutral X on every call,
 * so a new calibration applies at once. configure sets range and lpf, which every event uses,
 * including the first.
 */
package net.dalrezo.android.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer's X at the host's sampling delay, low-pass filtered; getValue() is that
 * reading less the stored neutral X.
 */
public class SensorReader implements SensorEventListener {

	private final AppHost host;

	private final SensorManager manager;

	private float range;

	private float lpf;

	private float x;

	private boolean hasValue;

	public SensorReader(AppHost host) {
		this.host = host;
		this.manager = (SensorManager) host.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * range bounds the reading (+-), lpf is minus the weight of the old reading against a new one
	 * (-4: a new reading counts 1/5). Only platform variant 0 exists in this build.
	 */
	public void configure(float range, int variant, float lpf) {
		this.range = range;
		this.lpf = lpf;
	}

	public void start() {
		manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), host.getAccelerometerSamplingDelay());
	}

	public void stop() {
		manager.unregisterListener(this);
	}

	public float getValue() {
		return x - host.getAccelerometerNeutralX();
	}

	public void onSensorChanged(SensorEvent event) {
		float value = GameUtils.clampFloat(event.values[0], -range, range);
		// An lpf of zero or more gives weight 0, so each reading replaces x unfiltered.
		float weight = Math.max(0f, -lpf);
		// The first reading is taken as it is; after that, with lpf -4 and x at 0, a reading of 5
		// moves x to 1.
		x = hasValue ? (x * weight + value) / (weight + 1f) : value;
		hasValue = true;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
