package com.evvelia.callreceiver.air;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class MyReceiver extends BroadcastReceiver {

	private static Context mContext;
	private Intent mIntent;

	public MyReceiver() {

	}

	/**
	 * Starts the sensor service only while ringing. Idle and off-hook both stop it. The "state"
	 * extra is 0, 1 or 2. Static, so every broadcast registers the same listener once.
	 */
	private static final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			Intent intent = new Intent(mContext, SensorActiveService.class);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				intent.putExtra("state", 0);
				mContext.stopService(intent);
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				intent.putExtra("state", 1);
				mContext.startService(intent);
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				intent.putExtra("state", 2);
				mContext.stopService(intent);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because the listener reads it on later call-state changes, after
		// onReceive has returned.
		mContext = context;
		mIntent = intent;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Load config
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// If the feature is on
			if (prefs.getBoolean("isOn", true)) {
				// The listener is unregistered while "isOn" is false. A missing key counts as
				// true.
				tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			} else {
				tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e("ec", e.getMessage());
		}

	}
}
