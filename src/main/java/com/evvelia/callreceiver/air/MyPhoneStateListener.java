/*
 * Passes call-state changes to PhoneStateListener without acting on them.
 */
package com.evvelia.callreceiver.air;

import android.telephony.PhoneStateListener;

public class MyPhoneStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		super.onCallStateChanged(state, incomingNumber);
	}

}
