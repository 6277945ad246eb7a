/*
 * Clicks each Splash button in turn and checks it opens question 1 of domanda in its own mode,
 * zeroes the stored score and records a start time. The score is set to 3 first, so the reset is
 * visible. It then reads positions 1 to 8 from the application and requires eight different
 * question numbers, so init must give an order without repeats.
 */
package com.pelretec.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void ogniPulsanteAvviaIlTestNellaSuaModalita() {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
		for (String mode : new String[] { "standard", "nostop" }) {
			settings.edit().putInt("punteggio", 3).commit();
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			splash.findViewById(mode.equals("standard") ? R.id.standard : R.id.nostop).performClick();
			Intent intent = shadowOf(splash).getNextStartedActivity();
			assertEquals(domanda.class.getName(), intent.getComponent().getClassName());
			assertEquals(1, intent.getIntExtra("domanda", 0));
			assertEquals(mode, intent.getStringExtra("mode"));
			assertEquals(0, settings.getInt("punteggio", -1));
			// Only a positive start time passes: a missing key reads as 0 and fails.
			assertTrue(settings.getLong("startTimer", 0) > 0);
		}
		myApplication app = (myApplication) RuntimeEnvironment.getApplication();
		Set<Integer> domande = new HashSet<Integer>();
		for (int i = 1; i <= 8; i++) domande.add(app.getDomanda(i));
		assertEquals(8, domande.size());
	}
}
