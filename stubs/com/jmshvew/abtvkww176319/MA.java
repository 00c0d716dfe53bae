package com.jmshvew.abtvkww176319;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service's SDK class MA, which no package registry serves. It shows no ads:
 * it holds only the constructor and the call that the app makes, and logs the request.
 */
public class MA {

	private final Activity activity;

	public MA(Activity activity, Object listener, boolean caching) {
		this.activity = activity;
	}

	public void callSmartWallAd() {
		Log.i("MA", "Smart wall ad asked for by " + activity.getLocalClassName());
	}
}
