/*
 * MyReceiver's listener starts this service when a call rings and stops it when the call is idle
 * or off-hook. onCreate stores the proximity sensor in static fields, and each onStart registers
 * this object for its readings and clears isCallReceive. A reading answers only while "isOn" is
 * still true, by sending an ordered MEDIA_BUTTON broadcast with a headset-hook key-up. onDestroy
 * unregisters and drops the shared sensor manager.
 */
package com.evvelia.callreceiver.air;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Runs while the phone rings. The first near proximity reading plays a sound and answers the call,
 * at most once per start.
 */
public class SensorActiveService extends Service implements SensorEventListener {

	public static SensorManager mySensorManager;
	public static Sensor myProximitySensor;
	public static boolean isCallReceive = false;
	public static int i = 0;
	RunAdd add;

	@Override
	public void onCreate() {
		mySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		myProximitySensor = mySensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Both fields are static, so onStart and onDestroy use what onCreate stored here.
		add = new RunAdd(getApplicationContext());
		add.run();

	}

	@Override
	public void onDestroy() {
		mySensorManager.unregisterListener(this);
		mySensorManager = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		mySensorManager.registerListener(this, myProximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		// Each new start resets the flag, so a second ringing call can be answered after an
		// earlier one set it.
		isCallReceive = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only a near reading (a hand over the sensor) triggers this, not a far one.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY
				&& event.values[0] < event.sensor.getMaximumRange()) {
			try {
				// For a sensor whose maximum range is 5, a reading of 0 gets here and a reading of
				// 5 does not. The preference is read on every reading, so turning the feature off
				// during ringing prevents the answer.
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("isOn", true) && !isCallReceive) {
					MediaPlayer player = MediaPlayer
							.create(this, R.raw.play);
					// Each answer creates a new player, which frees itself when the sound ends.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					player.start();

					// Simulate a headset button release to answer the ringing call
					Intent answer = new Intent("android.intent.action.MEDIA_BUTTON");
					answer.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
					sendOrderedBroadcast(answer, null);

					// If any step above throws, the flag stays false and the next near reading
					// tries again.
					isCallReceive = true;
				}

			} catch (Exception e) {
				Log.e("ec", "Answering failed", e);
			}
		}
	}

	@Override
	public boolean stopService(Intent name) {
		super.stopService(name);
		// Reports true whatever the superclass returned.
		mySensorManager = null;
		return true;
	}
}
