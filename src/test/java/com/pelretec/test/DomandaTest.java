/*
 * Drives the question screen, domanda, under Robolectric against ServerDomande, which is started
 * before each test on the port taken from XMLUtil.SERVER. Each test builds domanda from an intent
 * carrying a question number and a mode, and waits until the load ends or a dialog appears. It
 * then clicks list rows and checks the next started activity and the "TestSiciliano" preferences.
 * Setup also binds MusicService through Ospite, calls the application's init and clears the stored
 * answers, so tests do not depend on one another's order.
 */
package com.pelretec.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerDomande;

@RunWith(RobolectricTestRunner.class)
public class DomandaTest {
	HttpServer server;
	MusicService servizio;
	SharedPreferences settings;

	@Before
	public void avvia() throws Exception {
		// The port is parsed from XMLUtil.SERVER, so the server listens exactly where the app
		// sends its requests.
		server = ServerDomande.avvia(new URL(XMLUtil.SERVER).getPort());
		servizio = Ospite.collegaServizio();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
		((myApplication) RuntimeEnvironment.getApplication()).init();
		varie.resetRisposte(RuntimeEnvironment.getApplication());
	}

	@After
	public void ferma() {
		server.stop(0);
	}

	static Intent intent(int n, String mode) {
		return new Intent(RuntimeEnvironment.getApplication(), domanda.class).putExtra("domanda", n).putExtra("mode", mode);
	}

	/**
	 * Returns when the progress bar is gone or any alert dialog exists, or after about 3 s (300 ×
	 * 10 ms) if neither happens; callers assert the state themselves.
	 */
	static domanda apri(ActivityController<domanda> controller) throws InterruptedException {
		domanda d = controller.setup().get();
		Ospite.aspetta(() -> d.pb.getVisibility() == View.GONE || ShadowAlertDialog.getLatestAlertDialog() != null);
		return d;
	}

	/**
	 * Idling the main looper for 2 s of clock time lets posted work run after the click, so any
	 * activity it starts has been recorded; the result is null if none was.
	 */
	static Intent rispondi(domanda d, int posizione) {
		shadowOf((ListView) d.findViewById(R.id.listView1)).performItemClick(posizione);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(d).getNextStartedActivity();
	}

	/**
	 * Runs the main looper after the click so that the button's handler and anything it queues
	 * have finished before the caller checks.
	 */
	static void premi(int bottone) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(bottone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String testo(domanda d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void mostraLaDomandaDelServer() throws Exception {
		domanda d = apri(Robolectric.buildActivity(domanda.class, intent(1, "standard")));
		// The screen fetches the application's question number for position 1, not question 1, so
		// the expected line is n - 1 of the same file the server reads.
		int n = ((myApplication) d.getApplication()).getDomanda(1);
		String[] attesa = Files.readAllLines(Paths.get("stubs/server/domande.txt"), StandardCharsets.UTF_8).get(n - 1).split("\t");
		assertEquals("Domanda 1 di 5", testo(d, R.id.textView2));
		// Columns follow ServerDomande.TAG: 0 title, 1 question text, 2 photo, 3 to 5 the three
		// answers, 6 the right one.
		assertEquals(attesa[0], testo(d, R.id.textView3));
		assertEquals(attesa[1], testo(d, R.id.textView1));
		ListView lista = d.findViewById(R.id.listView1);
		for (int i = 0; i < 3; i++) {
			TextView riga = lista.getAdapter().getView(i, null, lista).findViewById(R.id.txtCategoria);
			assertEquals(attesa[3 + i], riga.getText().toString());
		}
		ImageView foto = d.findViewById(R.id.imgFoto);
		// The photo is loaded on its own thread, so this polls until a drawable arrives; the
		// assert fails if about 3 s was not enough.
		Ospite.aspetta(() -> foto.getDrawable() != null);
		assertNotNull(foto.getDrawable());
	}

	@Test
	public void testStandardContaLeRisposteEsatteEFinisceSulRisultato() throws Exception {
		Intent prossima = intent(1, "standard");
		for (int n = 1; n <= 5; n++) {
			domanda d = apri(Robolectric.buildActivity(domanda.class, prossima));
			int esatta = Integer.parseInt(d.risposta);
			// Odd questions take the right row and even ones the next row modulo 3 (right 2 gives
			// row 0), which yields 3 right out of 5 and hence "3 su 5".
			int scelta = n % 2 == 1 ? esatta : (esatta + 1) % 3;
			prossima = rispondi(d, scelta);
			// Questions 1 to 4 finish themselves when moving on; the fifth does not.
			assertEquals(n < 5, d.isFinishing());
			assertEquals(d.risposta_esatta, settings.getString("rispostaEsatta" + n, null));
			// Given and right answers are stored per question under "risposta"+n and
			// "rispostaEsatta"+n, and they match only when the right row was clicked.
			assertEquals(scelta == esatta, settings.getString("risposta" + n, null).equals(d.risposta_esatta));
			// The next question number is n + 1, capped at 5, so the last intent still carries 5.
			assertEquals(Math.min(n + 1, 5), prossima.getIntExtra("domanda", 0));
		}
		assertEquals(risultato.class.getName(), prossima.getComponent().getClassName());
		risultato r = Robolectric.buildActivity(risultato.class, prossima).setup().get();
		assertEquals("3 su 5", ((TextView) r.findViewById(R.id.textView1)).getText().toString());
	}

	/**
	 * In nostop mode a right answer moves to the next question with the ok clip and picture. A
	 * wrong answer shows ko, opens risultato and keeps the score counted so far.
	 */
	@Test
	public void testNoStopProsegueDopoUnaRispostaEsattaEFinisceDopoUnErrore() throws Exception {
		ActivityController<domanda> controller = Robolectric.buildActivity(domanda.class, intent(1, "nostop"));
		domanda d = apri(controller);
		int esatta = Integer.parseInt(d.risposta);
		Intent prossima = rispondi(d, esatta);
		assertTrue(d.isFinishing());
		assertEquals(R.raw.ok, settings.getInt("brano", 0));
		// Robolectric records startService instead of running it, so Ospite delivers the recorded
		// intent to the bound service by hand, which proves the saved ok clip plays.
		Ospite.avviaServizio(servizio);
		assertTrue(servizio.mPlayer.isPlaying());
		assertEquals(R.drawable.ok, shadowOf(((ImageView) d.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals(domanda.class.getName(), prossima.getComponent().getClassName());
		assertEquals(2, prossima.getIntExtra("domanda", 0));
		assertEquals("nostop", prossima.getStringExtra("mode"));
		// Pausing the question screen must stop the music, which leaves the player released and
		// null.
		controller.pause();
		assertNull(servizio.mPlayer);

		d = apri(Robolectric.buildActivity(domanda.class, prossima));
		// Without "di 5": in nostop mode there is no fixed number of questions.
		assertEquals("Domanda 2", testo(d, R.id.textView2));
		prossima = rispondi(d, (Integer.parseInt(d.risposta) + 1) % 3);
		assertEquals(R.raw.ko, settings.getInt("brano", 0));
		assertEquals(R.drawable.ko, shadowOf(((ImageView) d.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals(risultato.class.getName(), prossima.getComponent().getClassName());
		// Only the one right answer before the mistake is counted.
		assertEquals(1, settings.getInt("punteggio", 0));
	}

	@Test
	public void erroreDiConnessioneEsceORiprova() throws Exception {
		// With the server down the load fails and the error dialog appears: the positive button
		// goes back to Splash and the negative one starts the same question again.
		server.stop(0);
		domanda d = apri(Robolectric.buildActivity(domanda.class, intent(2, "standard")));
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.errore_connessione), shadowOf(dialogo).getMessage().toString());
		premi(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Splash.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		// Clearing the latest-dialog record makes apri wait for this screen's own dialog instead
		// of returning at once on the previous one.
		ShadowAlertDialog.reset();
		d = apri(Robolectric.buildActivity(domanda.class, intent(2, "standard")));
		premi(DialogInterface.BUTTON_NEGATIVE);
		Intent ancora = shadowOf(d).getNextStartedActivity();
		assertEquals(2, ancora.getIntExtra("domanda", 0));
		// The server is back before the retry intent opens, so the retry must load normally with
		// no dialog.
		server = ServerDomande.avvia(new URL(XMLUtil.SERVER).getPort());
		ShadowAlertDialog.reset();
		d = apri(Robolectric.buildActivity(domanda.class, ancora));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, d.pb.getVisibility());
	}

	@Test
	public void xmlSenzaDomandaONonValidoNonDaUnaDomanda() {
		// Question 9 is one ServerDomande does not hold and 8 is one it holds; a missing number
		// still gives well-formed XML, just with no TEST element.
		assertEquals(0, XMLUtil.XMLfromString(XMLUtil.getXMLDomanda(9)).getElementsByTagName("TEST").getLength());
		assertEquals(1, XMLUtil.XMLfromString(XMLUtil.getXMLDomanda(8)).getElementsByTagName("TEST").getLength());
		// Unclosed tags make parsing fail, which comes back as null.
		assertNull(XMLUtil.XMLfromString("<DOMANDE><TEST>"));
		server.stop(0);
		// With the server stopped the connection fails, which is also null.
		assertNull(XMLUtil.getXMLDomanda(8));
	}

	@Test
	public void laDomandaRestaQuandoLoSchermoGiraSenzaChiederlaDiNuovo() throws Exception {
		ActivityController<domanda> controller = Robolectric.buildActivity(domanda.class, intent(1, "standard"));
		String titolo = testo(apri(controller), R.id.textView3);
		// With the server stopped, any new fetch after recreate would fail and show a dialog. The
		// wait below is expected to time out with none, which shows the question came back from
		// saved state.
		server.stop(0);
		domanda d = controller.recreate().get();
		Ospite.aspetta(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(titolo, testo(d, R.id.textView3));
		assertEquals(View.GONE, d.pb.getVisibility());
	}

	@Test
	public void indietroMostraUnAvvisoERestaSullaDomanda() throws Exception {
		domanda d = apri(Robolectric.buildActivity(domanda.class, intent(1, "standard")));
		// Back is refused with a toast: the screen neither finishes nor starts anything.
		d.onBackPressed();
		assertEquals(d.getString(R.string.no_back), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void esciChiedeConfermaEApreSplashSoloConSi() throws Exception {
		domanda d = apri(Robolectric.buildActivity(domanda.class, intent(1, "standard")));
		shadowOf(d).clickMenuItem(R.id.esci);
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.conferma_uscita), shadowOf(dialogo).getMessage().toString());
		// "No" closes the dialog and stays; only "yes" opens Splash.
		premi(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialogo.isShowing());
		assertNull(shadowOf(d).getNextStartedActivity());
		shadowOf(d).clickMenuItem(R.id.esci);
		premi(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Splash.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
