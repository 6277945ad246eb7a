/*
 * Checks the result screen, risultato, built straight from an intent and stored values instead of
 * by playing a quiz. Each test writes a score, fixed timer marks and sometimes answers to
 * "TestSiciliano". It then opens the screen in standard or nostop mode and checks its texts,
 * images, started intents and the music service.
 */
package com.pelretec.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RisultatoTest {
	MusicService servizio;
	SharedPreferences settings;

	@Before
	public void prepara() {
		servizio = Ospite.collegaServizio();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
		// 13345 − 1000 = 12345 ms, which the screen shows as "(12.3 secondi)".
		settings.edit().putLong("startTimer", 1000).putLong("endTimer", 13345).commit();
	}

	static ActivityController<risultato> risultato(int punteggio, String mode) {
		// The score is committed before setup so that it is already stored when the screen is
		// created.
		RuntimeEnvironment.getApplication().getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE).edit().putInt("punteggio", punteggio).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), risultato.class)
				.putExtra("domanda", 5).putExtra("mode", mode).putExtra("sound", "on");
		return Robolectric.buildActivity(risultato.class, intent).setup();
	}

	static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Requires the next started activity to be a chooser, and returns the text of the share intent
	 * it wraps.
	 */
	static String condiviso(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void mostraPunteggioGiudizioTempoEImmagine() {
		risultato r = risultato(4, "standard").get();
		// 4 of 5 in standard mode gives "Bonu" and image s4.
		assertEquals("4 su 5", testo(r, R.id.textView1));
		assertEquals("Bonu", testo(r, R.id.textView4));
		assertEquals("(12.3 secondi)", testo(r, R.id.textView5));
		assertEquals(R.drawable.s4, shadowOf(((ImageView) r.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		// A nostop score has no fixed total: 20 is shown bare and still maps to "Eccellenti" and
		// the top image s5.
		r = risultato(20, "nostop").get();
		assertEquals("20", testo(r, R.id.textView1));
		assertEquals("Eccellenti", testo(r, R.id.textView4));
		assertEquals(R.drawable.s5, shadowOf(((ImageView) r.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void laMusicaSuonaEFinisceQuandoLoSchermoVaInPausa() {
		ActivityController<risultato> controller = risultato(3, "standard");
		Ospite.avviaServizio(servizio);
		// The result screen saves marranzano as the clip, which is also MusicService's default, so
		// the stored value is checked rather than only the playback.
		assertEquals(R.raw.marranzano, settings.getInt("brano", 0));
		assertTrue(servizio.mPlayer.isPlaying());
		controller.pause();
		assertNull(servizio.mPlayer);
	}

	@Test
	public void rivedeLeRispostePerOgniDomanda() {
		varie.scriviRisposta(RuntimeEnvironment.getApplication(), 1, 0, 0, "La casa", "Fazzoletto", "Fazzoletto");
		varie.scriviRisposta(RuntimeEnvironment.getApplication(), 2, 1, 2, "I verbi", "Dormire", "Lavorare");
		risultato r = risultato(1, "standard").get();
		r.findViewById(R.id.imageButton2).performClick();
		Intent intent = shadowOf(r).getNextStartedActivity();
		listaRisposte lista = Robolectric.buildActivity(listaRisposte.class, intent.putExtra("domanda", 2)).setup().get();
		ListView listView = lista.findViewById(R.id.listView1);
		assertEquals(2, listView.getAdapter().getCount());
		View riga = listView.getAdapter().getView(1, null, listView);
		assertEquals("2", ((TextView) riga.findViewById(R.id.textView3)).getText().toString());
		assertEquals("I verbi", ((TextView) riga.findViewById(R.id.txtCategoria)).getText().toString());
		assertEquals("La tua risposta: Dormire", ((TextView) riga.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Risposta esatta: Lavorare", ((TextView) riga.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void condivideIlPunteggioDalRisultatoEDallaDomanda() {
		risultato r = risultato(3, "standard").get();
		r.findViewById(R.id.imageButton3).performClick();
		// The standard share text carries the fixed total, as in " 3 su 5 risposte esatte.".
		assertTrue(condiviso(r).contains(" 3 su 5 risposte esatte."));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), domanda.class).putExtra("domanda", 2).putExtra("mode", "nostop");
		settings.edit().putInt("punteggio", 1).commit();
		// Only create() runs and no server is up in this class, so sharing from a question must
		// work without the question being loaded; in nostop mode it uses only the stored score,
		// with the singular form for 1.
		domanda d = Robolectric.buildActivity(domanda.class, intent).create().get();
		shadowOf(d).clickMenuItem(R.id.share);
		String testo = condiviso(d);
		assertTrue(testo.contains(" 1  risposta esatta."));
		assertFalse(testo.contains("su 5"));
	}

	@Test
	public void ripetiEIndietroApronoSplash() {
		risultato r = risultato(2, "standard").get();
		r.findViewById(R.id.imageButton1).performClick();
		assertEquals(Splash.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// Back also opens Splash instead of returning to the previous screen.
		r.onBackPressed();
		assertEquals(Splash.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}
}
