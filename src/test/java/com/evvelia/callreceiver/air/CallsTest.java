/*
 * Robolectric tests follow the call-answering path from a phone-state broadcast to the answer
 * broadcast. The receiver must start SensorActiveService when the call state is ringing and stop
 * it otherwise, passing the call state as the "state" extra. The started service must answer with
 * a MEDIA_BUTTON broadcast when the proximity sensor reads near. setUp registers a fake proximity
 * sensor and media info for the raw "play" sound, and the helpers feed readings and count answers.
 * Switching the "isOn" preference off mid-test checks that nothing starts or answers while the app
 * is off.
 */
package com.evvelia.callreceiver.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

/** The phone-state receiver starts the sensor service, which answers by hand wave. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	private Application app;
	private ShadowApplication shadowApp;
	private SharedPreferences prefs;
	private ShadowTelephonyManager telephony;
	private ShadowSensorManager sensors;
	private Sensor proximity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// With a maximum range of 5, a reading of 5 counts as far and a reading of 0 counts as
		// near.
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5);
		sensors.addSensor(proximity);
		// ShadowMediaPlayer needs media info registered for a data source before a player can use
		// it. Here 200 is the duration in ms and 0 is the preparation delay, so preparing finishes
		// at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.play), new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	private void phoneStateBroadcast() {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling the main looper delivers the broadcast to the receivers before the test checks
		// the service queues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void reading(float distance) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
				.setValues(new float[] { distance }).setTimestamp(1).build());
	}

	private void wave() {
		reading(0);
	}

	/**
	 * ShadowApplication keeps every broadcast sent during the test, so this count is cumulative
	 * and never goes back down.
	 */
	private long answers() {
		return shadowApp.getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.MEDIA_BUTTON".equals(i.getAction())).count();
	}

	@Test
	public void receiverStartsServiceOnRingingAndStopsItOtherwise() {
		phoneStateBroadcast();
		// The call state starts idle, so a broadcast stops the service with state 0, the value of
		// CALL_STATE_IDLE.
		assertEquals(0, shadowApp.getNextStoppedService().getIntExtra("state", -1));
		// The platform makes a new receiver for each broadcast.
		new MyReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertEquals(0, shadowApp.getNextStoppedService().getIntExtra("state", -1));

		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Intent started = shadowApp.getNextStartedService();
		assertEquals(SensorActiveService.class.getName(), started.getComponent().getClassName());
		// The extra mirrors the TelephonyManager constants: idle is 0, ringing is 1 and offhook is
		// 2.
		assertEquals(1, started.getIntExtra("state", -1));
		// The null check proves that ringing started the service exactly once.
		assertNull(shadowApp.getNextStartedService());

		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(2, shadowApp.getNextStoppedService().getIntExtra("state", -1));
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, shadowApp.getNextStoppedService().getIntExtra("state", -1));

		// commit writes synchronously, so the flag is already false when the next broadcast reads
		// it.
		prefs.edit().putBoolean("isOn", false).commit();
		phoneStateBroadcast();
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void serviceAnswersByHeadsetHookOnProximityReading() {
		// A lambda can only capture effectively final locals, so the player is stored in a
		// one-element array.
		MediaPlayer[] played = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		// The intent carries state 1, as on ringing, and startCommand(0, 1) passes flags 0 and
		// start id 1.
		Robolectric.buildService(SensorActiveService.class,
				new Intent(app, SensorActiveService.class).putExtra("state", 1)).create().startCommand(0, 1);

		// A reading equal to the maximum range must not answer.
		reading(5);
		assertEquals(0, answers());
		wave();

		// After the wave, the player created during the test must be playing.
		ShadowMediaPlayer player = Shadow.extract(played[0]);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		List<Intent> sent = shadowApp.getBroadcastIntents();
		// The answer is the last broadcast: a headset-hook key-up event.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.MEDIA_BUTTON", answer.getAction());
		KeyEvent key = answer.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		assertEquals(KeyEvent.ACTION_UP, key.getAction());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
	}

	@Test
	public void answersOncePerStartAndNeverWhileOff() {
		ServiceController<SensorActiveService> service = Robolectric.buildService(
				SensorActiveService.class).create().startCommand(0, 1);
		wave();
		// A second wave within the same start adds no answer.
		wave();
		assertEquals(1, answers());

		// A new start command re-arms answering, so the count goes from 1 to 2.
		service.startCommand(0, 2);
		wave();
		assertEquals(2, answers());

		prefs.edit().putBoolean("isOn", false).commit();
		// While the flag is off, a new start does not re-arm answering.
		service.startCommand(0, 3);
		wave();
		assertEquals(2, answers());

		service.destroy();
		// Destroying the service must unregister it from the sensor manager.
		assertFalse(sensors.hasListener(service.get()));
	}
}
