/*
 * Builds a preference screen from R.xml.settings whose "isOn" checkbox stores the same key
 * MainActivity writes. While that value is true, it posts its own notification with ID 999, which
 * reopens this screen. Turning the box off cancels both this and MainActivity's notification. The
 * screen finishes on pause, so every later visit runs onCreate again and reposts the notification
 * if the feature is on.
 */
package com.evvelia.callreceiver.air;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class Settings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	static final int NOTIFICATION_ID = 999;
	Notification noti;
	NotificationManager nm;
	SharedPreferences preferences;
	CheckBoxPreference isOn;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before findPreference can find "isOn".
		addPreferencesFromResource(R.xml.settings);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The cast requires the "isOn" entry in the XML to be a checkbox preference.
		isOn = (CheckBoxPreference) findPreference("isOn");
		isOn.setOnPreferenceChangeListener(this);

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		buildNotification();

		// A missing key counts as on, matching MyReceiver.
		if (preferences.getBoolean("isOn", true)) {
			nm.notify(NOTIFICATION_ID, noti);
		}
	}

	private void buildNotification() {
		Intent intent = new Intent(this, Settings.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		NotificationCompat.Builder b = new NotificationCompat.Builder(
				getApplicationContext());

		b.setTicker("Air Call : On");
		b.setContentTitle("Air Call");
		b.setContentText("Air Calling is On.");
		b.setSmallIcon(R.drawable.ic_launcher);
		b.setContentIntent(pIntent);

		noti = b.getNotification();
		noti.flags = Notification.FLAG_AUTO_CANCEL;

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// For a checkbox preference the new value is a Boolean; this runs before it is stored.
		if (!(Boolean) newValue) {
			nm.cancel(NOTIFICATION_ID);
			nm.cancel(MainActivity.NOTIFICATION_ID); // MainActivity's notification claims the feature is on too
		} else {
			nm.notify(NOTIFICATION_ID, noti);
		}
		// Returning true lets the checkbox save the new value.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
}
