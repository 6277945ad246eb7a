/*
 * Launcher screen whose buttons start a fresh run: stored answers are reset, the timer is started
 * and the application is re-initialised, then question 1 opens.
 */
package com.pelretec.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}

	//Avvio del test: il tag del pulsante indica la modalità ("standard" o "nostop")
	public void avvia(View v) {
		varie.resetRisposte(this);
		varie.startTimer(this);
		((myApplication) getApplication()).init();
		Intent main = new Intent(this, domanda.class);
		main.putExtra("domanda", 1);
		// A tag that is not a String makes this cast throw.
		main.putExtra("mode", (String) v.getTag());
		startActivity(main);
	}
}
