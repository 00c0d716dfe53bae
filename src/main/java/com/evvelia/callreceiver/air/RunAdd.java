/*
 * Holds a Context; run and onBackPress have empty bodies and do nothing.
 */
package com.evvelia.callreceiver.air;

import android.content.Context;

public class RunAdd implements Runnable {
	Context context;

	public void onBackPress() {

	}

	public RunAdd(Context mContext) {
		context = mContext;
	}

	@Override
	public void run() {

	}

}
