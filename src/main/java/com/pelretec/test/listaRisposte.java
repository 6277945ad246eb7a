/*
 * Lists the answers of a finished session. It reads the number of questions from the "domanda"
 * extra and, for each position, reads the title, the given answer and the correct answer from the
 * "TestSiciliano" preferences. It adds the localized labels to the answers, wraps each row in a
 * risposta object, and maps the objects to four-column rows of a SimpleAdapter.
 */
package com.pelretec.test;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class listaRisposte extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_risposte);
		Intent intent = getIntent();
		// A count of 0 gives an empty list; the extras must exist, or getExtras returns null and
		// this call throws.
		int domande = intent.getExtras().getInt("domanda");
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		//Recupero dalle shared preferences le risposte
		SharedPreferences settings = getSharedPreferences("TestSiciliano", MODE_PRIVATE);
		ArrayList<risposta> rList = new ArrayList<risposta>();
		// The keys are one-based and suffixed with the question position, e.g. "titolo1" to
		// "titolo5" for five questions; a missing key shows as "".
		for (int i = 1;i <= domande;i++) {
			rList.add(new risposta(settings.getString("titolo"+i, ""), getString(R.string.tua_risposta)+ ": " + settings.getString("risposta"+i, ""), getString(R.string.risposta_esatta) + ": " + settings.getString("rispostaEsatta"+i, ""), i));
		}
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < rList.size(); i++) {
			risposta p = rList.get(i);
			HashMap<String, Object> catMap = new HashMap<String, Object>();
			catMap.put("id", p.getIdRisposta());
			catMap.put("domanda", p.getDomanda());
			catMap.put("risposta", p.getRisposta());
			catMap.put("rispostaEsatta", p.getRispostaEsatta());
			data.add(catMap);
		}
		// Keys and view ids pair by position: id to textView3, domanda to txtCategoria, risposta
		// to textView1, rispostaEsatta to textView2.
		String[] from = { "id", "domanda", "risposta", "rispostaEsatta" };
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.riga, from, new int[] { R.id.textView3,
						R.id.txtCategoria, R.id.textView1, R.id.textView2 });
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
