/*
 * Robolectric tests open the splash, main and settings screens the way Android starts them. They
 * check that the "isOn" preference, its checkbox on each screen and each screen's notification
 * stay in step: 998 for the main screen, 999 for settings. setUp clears the static Splash.air, so
 * the later checks that it is non-null show that the screen under test set it.
 */
package com.evvelia.callreceiver.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Splash, the main screen and the settings screen, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Context context;
	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		Splash.air = null;
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		notifications = shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts the launcher activity from the manifest's launch intent; README's start command. */
	@Test
	public void splashStartsFromLauncherAndOpensMain() throws Exception {
		// The launch intent comes from the manifest, so the check that follows fails if the
		// launcher activity is not Splash.
		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		assertTrue(splash instanceof Splash);
		assertNotNull(Splash.air);
		// The button click must record an intent that starts MainActivity.
		splash.findViewById(R.id.btnNext).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainCheckBoxSavesFlagAndTogglesNotification() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertNotNull(Splash.air);
		// The MA class logs under tag "MA" only in callSmartWallAd, so a log entry shows the main
		// screen asked for the ad.
		assertFalse(ShadowLog.getLogsForTag("MA").isEmpty());
		CheckBox box = main.findViewById(R.id.checkBox1);
		// With no stored flag, the checkbox starts checked, that is, on.
		assertTrue(box.isChecked());
		// Tapping the notification must reopen MainActivity.
		Notification posted = notifications.getNotification(998);
		assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		box.performClick();
		// Each getBoolean default is the opposite of the expected value, so a missing key fails
		// the check.
		assertFalse(prefs.getBoolean("isOn", true));
		assertNull(notifications.getNotification(998));

		box.performClick();
		assertTrue(prefs.getBoolean("isOn", false));
		assertNotNull(notifications.getNotification(998));
	}

	@Test
	public void settingsPreferenceSavesFlagAndTogglesNotification() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();

		Notification posted = notifications.getNotification(999);
		assertEquals(Settings.class.getName(), shadowOf(posted.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// Clicking list position 0 toggles the first preference, which must be the "isOn"
		// checkbox.
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(prefs.getBoolean("isOn", true));
		assertNull(notifications.getNotification(999));

		settings.getListView().performItemClick(null, 0, 0);
		assertTrue(prefs.getBoolean("isOn", false));
		assertNotNull(notifications.getNotification(999));

		controller.pause();
		// Pausing the settings screen finishes it.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void screensOpenedWhileOffPostNothing() {
		// The flag is set before the screens are built, so both read the off state at creation.
		prefs.edit().putBoolean("isOn", false).commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(((CheckBox) main.findViewById(R.id.checkBox1)).isChecked());

		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertFalse(((CheckBoxPreference) settings.findPreference("isOn")).isChecked());

		// Neither screen posts a notification while the flag is off.
		assertEquals(0, notifications.size());
	}
}
