/*
 * Shows a checkbox that turns the feature on or off by writing the "isOn" preference, which
 * MyReceiver and SensorActiveService read. While the box is checked, a notification with ID 998 is
 * posted; unchecking cancels it and the Settings one. On start, it reuses the static Splash.air
 * instance or creates it if Splash did not run first.
 */
package com.evvelia.callreceiver.air;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jmshvew.abtvkww176319.MA;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private CheckBox on;
	SharedPreferences preferences;
	static final int NOTIFICATION_ID = 998;
	Notification noti;
	NotificationManager nm;
	Button shake;
	private RunAdd add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Splash normally creates this; the check covers launches that reach this screen without
		// it.
		if (Splash.air == null) {
			Splash.air = new MA(this, null, false);
		}

		Splash.air.callSmartWallAd();

		on = (CheckBox) findViewById(R.id.checkBox1);
		on.setOnCheckedChangeListener(this);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		buildNotification();

		// This runs after the listener is attached and noti is built, so if it changes the box,
		// onCheckedChanged posts a ready notification.
		on.setChecked(preferences.getBoolean("isOn", true));
		shake = (Button) findViewById(R.id.shake);
		shake.setOnClickListener(this);

		if (on.isChecked()) {
			nm.notify(NOTIFICATION_ID, noti);
		}

		add = new RunAdd(getApplicationContext());
		add.run();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isOn", isChecked);
		// commit writes synchronously, so the next broadcast MyReceiver handles already sees the
		// new value.
		editor.commit();

		if (!isChecked) {
			nm.cancel(NOTIFICATION_ID);
			nm.cancel(Settings.NOTIFICATION_ID); // Settings' notification claims the feature is on too
		} else {
			nm.notify(NOTIFICATION_ID, noti);
		}
	}

	private void buildNotification() {

		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification reopens this activity.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		NotificationCompat.Builder b = new NotificationCompat.Builder(
				getApplicationContext());

		b.setTicker("Air Call Receive: On");
		b.setContentTitle("Air Call Receive");
		b.setContentText("Air Call Receive is Active.");
		b.setSmallIcon(R.drawable.ic_launcher);
		b.setContentIntent(pIntent);

		noti = b.getNotification();
		// Assigning replaces any flags the builder set; auto-cancel removes the notification once
		// it is tapped.
		noti.flags = Notification.FLAG_AUTO_CANCEL;

	}

	@Override
	public void onClick(View v) {

	}
}
