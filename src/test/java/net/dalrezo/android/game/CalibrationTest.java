/*
 * Checks the accelerometer calibration dialog and the sensor ticker under Robolectric. The first
 * test adds an accelerometer to the shadow SensorManager, opens the dialog from the menu, feeds
 * one reading, stores it and then resets it. The second drives a SensorTicker by advancing the
 * main looper's clock.
 */
package net.dalrezo.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import app.arcade.ArcadeActivity;
import net.dalrezo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void calibrateStoresTheReadingAndResetStoresZero() {
		ArcadeActivity activity = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the dialog opens, so getDefaultSensor below finds it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity.findViewById(R.id.startGameButton).performClick();
		activity.findViewById(R.id.toolsButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message shows the stored neutral x with a sign and three decimals, +0.000 when
		// nothing is stored; it is also used as the failure text.
		assertTrue(message(dialog), message(dialog).startsWith("Current setting: +0.000"));

		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The reading has x 1.5, and only the x neutral is checked below.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1.5f, 0f, 9.8f }).build());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the click posted to the main thread before the setting is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The value is kept as the string "1.5" under accelerometer_neutral_x_P and is also
		// applied to the app.
		assertEquals("1.5", activity.getGameApp().getSettings().getString("accelerometer_neutral_x_P", null));
		assertEquals(1.5f, activity.getGameApp().getAccelerometerNeutralX(), 0f);

		activity.findViewById(R.id.toolsButton).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(dialog), message(dialog).startsWith("Current setting: +1.500"));
		// The neutral button sets the neutral x back to 0.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0f, activity.getGameApp().getAccelerometerNeutralX(), 0f);
	}

	@Test
	public void tickerCallsOnTickOncePerPeriod() {
		ArcadeActivity activity = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
		// The anonymous listener can only change a final holder, so the counts live in an array:
		// slot 0 counts onStart and slot 1 counts onTick.
		final int[] calls = new int[2];
		SensorTicker ticker = new SensorTicker(activity.getGameApp());
		ticker.schedule(new SensorListener() {
			public void onStart() {
				calls[0]++;
			}

			public void onTick() {
				calls[1]++;
			}
		}, 30000000L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(95));
		assertEquals(1, calls[0]);
		assertEquals(3, calls[1]);
		// After cancel, another 95 ms add no ticks.
		ticker.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(95));
		assertEquals(3, calls[1]);
	}
}
