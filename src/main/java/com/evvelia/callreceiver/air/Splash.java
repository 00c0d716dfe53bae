/*
 * Creates the shared static MA instance once with this activity as context, then shows a button
 * that opens MainActivity, which reuses that instance.
 */
package com.evvelia.callreceiver.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jmshvew.abtvkww176319.MA;

public class Splash extends Activity {

	Button btnNext;
	 static MA air = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		 // The null check keeps one instance while the process lives.
		 if(air==null){
			 air = new MA(this, null, false);
		 }
		
		btnNext = (Button) findViewById(R.id.btnNext);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	
	}
	
}
