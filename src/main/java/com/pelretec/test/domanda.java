/*
 * Shows one quiz question and handles its answer. On resume, ChiamataHttp fetches the question XML
 * in the background and copies the TEST element's fields into this activity's strings.
 * aggiornaDomanda then fills the texts, the image and a three-row answer list. A tap records the
 * answer through varie.scriviRisposta. In standard mode the activity then moves through questions
 * 1–5, taking ids from the shuffled order in myApplication, and afterwards shows an interstitial
 * or the results screen; in nostop mode it plays a sound and an animation and continues only while
 * answers are correct. The question fields are saved in the instance Bundle so a recreated
 * activity can redraw without fetching again, and the bound MusicService is released on resume,
 * pause and destroy.
 */
package com.pelretec.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class domanda extends Activity implements Animation.AnimationListener {
	//Variabili di classe
	public MusicService mServ;
	Animation animazione;
	public Intent music = new Intent();
	/**
	 * True from the moment bindService is called until doUnbindService runs, so unbindService is
	 * called at most once per bind.
	 */
	private boolean mIsBound = false;
	Element elementoTest;
	String strTitolo, strDomanda, foto; 	
	/**
	 * risposta holds the zero-based index of the correct answer as text, while risposta_esatta
	 * holds that answer's own text.
	 */
	String risposta, risposta1, risposta2, risposta3, risposta_esatta;
	SmartImageView imView;
	String mode;
	InterstitialAd mInterstitialAd;
	/**
	 * numeroDomanda is the position in the session taken from the intent; prossimaDomanda is the
	 * id sent to XMLUtil; nextD is the position to open after a correct nostop answer.
	 */
	int numeroDomanda, nextD, prossimaDomanda;
	int N_MAX_BANNER = 15;
	ProgressBar pb;
	/**
	 * While bRefresh is true, onResume starts a fetch; it is cleared only when a restored Bundle
	 * already holds a complete question.
	 */
	boolean nextScreen, bRefresh = true;

	//Metodo per effettuare il collegamento al Service
	public ServiceConnection Scon =new ServiceConnection(){
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mServ = ((MusicService.ServiceBinder)binder).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			mServ = null;
		}
	};
	
	//Metodo di creazione
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.domanda);
		Intent intent = getIntent();
		// The intent must carry both the "domanda" and "mode" extras; if getExtras returns null,
		// these calls throw.
		numeroDomanda = intent.getExtras().getInt("domanda");
		mode = intent.getExtras().getString("mode");
		//Animazione dopo la risposta
		animazione = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.risultato);
		animazione.setAnimationListener(this);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		myApplication appState = ((myApplication) this.getApplication());
		TextView titolo = (TextView) findViewById(R.id.textView2);
		// Any mode other than "standard" takes the random branch.
		if (mode.equals("standard")) {
			// getDomanda reads index i-1, so position 3 gives the third id of the shuffled list;
			// positions must stay within 1..8.
			prossimaDomanda = appState.getDomanda(numeroDomanda);
			titolo.setText(getString(R.string.domanda, numeroDomanda));
		}
		else {
			// nextInt(8)+1 gives an id from 1 to 8, so questions can repeat in nostop mode.
			prossimaDomanda = new Random().nextInt(8)+1;
			titolo.setText(getString(R.string.domanda_nostop, numeroDomanda));
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
		// The interstitial is loaded only where it can be shown next: after the last standard
		// question (5), or for any nostop question, since a wrong answer ends the run.
		if (numeroDomanda == 5 || mode.equals("nostop")) requestNewInterstitial();
		// Closing the ad opens the results, so the ad sits between the last answer and the results
		// screen.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				caricaRisultati();				
			}
		});
		if (savedInstanceState != null) {
			strTitolo = savedInstanceState.getString("titolo");
			strDomanda = savedInstanceState.getString("domanda");
			foto = savedInstanceState.getString("foto");
			risposta = savedInstanceState.getString("risposta");
			risposta1 = savedInstanceState.getString("risposta1");
			risposta2 = savedInstanceState.getString("risposta2");
			risposta3 = savedInstanceState.getString("risposta3");
			risposta_esatta = savedInstanceState.getString("risposta_esatta");
			// Cleared before the check so that onResume skips the fetch; if any field is missing
			// (for example, the question had not arrived before the save), the flag is set again
			// and the question is fetched anew.
			bRefresh = false;
			if (checkDati()) aggiornaDomanda();
			else bRefresh = true;
		}
	}
	/**
	 * getTextNode returns "" for an empty tag, never null, so a fully fetched question always
	 * passes this check.
	 */
	private boolean checkDati() {
		return (strTitolo != null && strDomanda != null && foto != null &&
				risposta != null && risposta1 != null && risposta2 != null &&
				risposta3 != null && risposta_esatta != null);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("titolo", strTitolo);
		outState.putString("domanda", strDomanda);
		outState.putString("foto", foto);
		outState.putString("risposta", risposta);
		outState.putString("risposta1", risposta1);
		outState.putString("risposta2", risposta2);
		outState.putString("risposta3", risposta3);
		outState.putString("risposta_esatta", risposta_esatta);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		strTitolo = savedInstanceState.getString("titolo");
		strDomanda = savedInstanceState.getString("domanda");
		foto = savedInstanceState.getString("foto");
		risposta = savedInstanceState.getString("risposta");
		risposta1 = savedInstanceState.getString("risposta1");
		risposta2 = savedInstanceState.getString("risposta2");
		risposta3 = savedInstanceState.getString("risposta3");
		risposta_esatta = savedInstanceState.getString("risposta_esatta");
	}


	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Stops the timer, then opens risultato with the current position as the number of questions
	 * played; this activity is not finished here.
	 */
	private void caricaRisultati() {
		//Lancio la schermata dei risultati
		varie.endTimer(this);
		Intent main = new Intent(this, risultato.class);
		main.putExtra("domanda", numeroDomanda);
		main.putExtra("mode", mode);
		main.putExtra("sound", "on");
		startActivity(main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.domanda, menu);
		return true;
	}

	/**
	 * Must run on the UI thread after all eight fields are set; the click handler later parses
	 * risposta with Integer.valueOf, so it must be numeric.
	 */
	private void aggiornaDomanda() {
		//Aggiornamento Domanda
		TextView tvTesto = (TextView) findViewById(R.id.textView3);
		tvTesto.setText(strTitolo);
		TextView tvTrad = (TextView) findViewById(R.id.textView1);
		tvTrad.setText(strDomanda);
		imView = (SmartImageView) findViewById(R.id.imgFoto);
		imView.setImageUrl(foto);
		//Carico i dati delle 3 possibili risposte definiti nella classe rispostaBase
		ArrayList<rispostaBase> rList = new ArrayList<rispostaBase>();
		// The row order fixes each position: row 0 is risposta1, and so on, so a tapped position
		// equals the zero-based index held in risposta.
		rispostaBase[] elencoRisposte = { new rispostaBase(risposta1, R.drawable.l1),
				new rispostaBase(risposta2, R.drawable.l2),
				new rispostaBase(risposta3, R.drawable.l3) };
		rList.add(elencoRisposte[0]);
		rList.add(elencoRisposte[1]);
		rList.add(elencoRisposte[2]);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		//Creo manualmente ogni riga dell'adapter (immagine + testo)
		for (int i = 0; i < rList.size(); i++) {
			rispostaBase p = rList.get(i);
			HashMap<String, Object> catMap = new HashMap<String, Object>();
			catMap.put("image", p.getImgRes());
			catMap.put("nome", p.getNome());
			data.add(catMap);
		}
		String[] from = { "image", "nome" };
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.riga_base, from, new int[] { R.id.imgRiga,
				R.id.txtCategoria });
		/*
		 * A questo punto ho inserito tutte le informazioni
		 * dell'Adapter con le risposte all'interno dell'elemento 
		 * "data" di SimpleAdapter
		 */
		ListView listView1 = (ListView)findViewById(R.id.listView1);
		listView1.setAdapter(adapter);
		//Funzione che intercetta l'evento click
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Removing the listener first stops a second tap from recording the answer twice
				// or opening two next screens.
				parent.setOnItemClickListener(null);
				String risposta_corrente = (String) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("nome");
				// Passes the tapped position, the correct index, the question title and the chosen
				// and correct texts.
				varie.scriviRisposta(domanda.this, numeroDomanda, position, Integer.valueOf(risposta), strTitolo, risposta_corrente, risposta_esatta);
				if (mode.equals("standard")) prossimaDomandaStandard(numeroDomanda);
				else prossimaDomandaNoStop(numeroDomanda, risposta_corrente, risposta_esatta);
			}
		});
		// The progress bar is hidden only once the content is shown; after a fetch error it stays
		// visible behind the dialog.
		pb.setVisibility(View.GONE);
	}
	
	/**
	 * The dialog cannot be cancelled; Exit opens Splash, and Retry starts a new domanda with the
	 * same position and mode. Neither button finishes this instance.
	 */
	public void apriDialogErrore() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.errore));
		// set dialog message
		alertDialogBuilder
		.setMessage(getString(R.string.errore_connessione))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.esci),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				Intent intent = new Intent(domanda.this, Splash.class);
				domanda.this.startActivity(intent);
			}
		})
		.setNegativeButton(getString(R.string.riprova),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				Intent intent = new Intent(domanda.this, domanda.class);
				intent.putExtra("domanda", numeroDomanda);
				intent.putExtra("mode", mode);
				domanda.this.startActivity(intent);
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Example: with d=3, position 4 is opened and this screen is finished; with d=5, the ad is
	 * shown if loaded, otherwise the results open directly.
	 */
	private void prossimaDomandaStandard(int d) {
		if (d < 5) {
			Intent main = new Intent(this, domanda.class);
			main.putExtra("domanda", d+1);
			main.putExtra("mode", mode);
			startActivity(main);
			finish();
		}
		else {
			if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
			else caricaRisultati();
		}
	}
		
	/**
	 * Compares the chosen text with the correct text. Only a correct answer sets nextD, and the
	 * flag is read later by onAnimationEnd once the animation finishes.
	 */
	private void prossimaDomandaNoStop(int d, String risposta, String risposta_esatta) {
		nextScreen = risposta.equals(risposta_esatta);
		if (nextScreen) {
			nextD = d+1;
			beep(R.raw.ok);
			avviaAnimazione(R.drawable.ok);
		}
		else {
			beep(R.raw.ko);
			avviaAnimazione(R.drawable.ko);
		}
	}
	
	/**
	 * Writes the sound resource id under "brano" in the "TestSiciliano" preferences, then binds
	 * and starts MusicService with the music intent; commit writes synchronously, so the value is
	 * stored before the service starts.
	 */
	private void beep(int brano) {
		SharedPreferences settings = getSharedPreferences("TestSiciliano", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("brano", brano);
		editor.commit();
		music.setClass(domanda.this, MusicService.class);
		doBindService();
		startService(music);
	}	
	
	/**
	 * bringToFront lifts the image above the answer list; this activity is the animation's
	 * listener, so onAnimationEnd drives what happens next.
	 */
	private void avviaAnimazione(int logo) {
		ImageView ok = (ImageView)findViewById(R.id.imageView1);
		ok.setImageResource(logo);
		ok.bringToFront();
		ok.setVisibility(View.VISIBLE);
		ok.startAnimation(animazione);
	}
	
	/**
	 * Returns the value of the first child of the first tag with this name; for an empty tag
	 * getFirstChild is null, the resulting exception is caught, and "" is returned.
	 */
	private String getTextNode(Element elem, String chiave) {
		String risposta = "";
		Node n = elem.getElementsByTagName(chiave).item(0);
        Node nd = n.getFirstChild();
        try {
        	risposta = nd.getNodeValue();
        }
        catch (Exception e) {Log.d("XML", "Tag vuoto");}
        return risposta;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case R.id.esci:
			esci();
			break;
		case R.id.share:
			varie.shareRisultato(this,mode);
			break;
		}
		return true;
	}

	private void esci() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.conferma_uscita)
		.setCancelable(false)
		.setPositiveButton(R.string.si,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				Intent main = new Intent(domanda.this, Splash.class);
				startActivity(main);
			}
		})
		.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(this, getString(R.string.no_back),Toast.LENGTH_SHORT).show();
	}

	/**
	 * doInBackground downloads and parses off the UI thread; onPostExecute runs on the UI thread,
	 * so it can set fields and touch views.
	 */
	public class ChiamataHttp extends AsyncTask<Void, Void, Document> {
		@Override
		protected Document doInBackground(Void... params) {
			String strXML = XMLUtil.getXMLDomanda(prossimaDomanda);
			return XMLUtil.XMLfromString(strXML);
		}

		@Override
		protected void onPostExecute(Document doc) {
			//Controllo la presenza di errori
			if (doc == null) apriDialogErrore();	
			else {
				NodeList output = doc.getElementsByTagName("TEST");
				// A document without a TEST element is handled the same way as a failed download.
				if (output.getLength() == 0) apriDialogErrore();
				else {
					elementoTest = (Element) output.item(0);
					strTitolo = getTextNode(elementoTest,"TITOLO");
					strDomanda = getTextNode(elementoTest,"DOMANDA");
					foto = getTextNode(elementoTest, "FOTO");
					// Turns '+' in the photo address into "%20" before the image loader uses it.
					foto = foto.replace("+", "%20");
					risposta = getTextNode(elementoTest, "RISPOSTA");
					risposta1 = getTextNode(elementoTest, "RISPOSTA1");
					risposta2 = getTextNode(elementoTest, "RISPOSTA2");
					risposta3 = getTextNode(elementoTest, "RISPOSTA3");
					// Example: a RISPOSTA value of "2" gives idRisposta 3, so the correct text is
					// read from RISPOSTA3.
					int idRisposta = Integer.valueOf(risposta) + 1;
					risposta_esatta = getTextNode(elementoTest, "RISPOSTA" + idRisposta);
					aggiornaDomanda();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs on every resume while bRefresh is true.
		if (bRefresh) {
			ChiamataHttp task = new ChiamataHttp();
			task.execute();
		}
		// Stops any sound still playing from a previous answer when the screen comes back.
		if (mServ != null) {
			mServ.stopMusic();
			stopService(music);
			doUnbindService();
		}
	}

	@Override
	protected void onPause() {
		if (mServ != null) {
			mServ.stopMusic();
			stopService(music);
			doUnbindService();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Checks mIsBound rather than mServ, so the service is stopped and unbound even if the
		// connection callback has not arrived yet.
		if (mIsBound) {
			if (mServ != null) mServ.stopMusic();
			stopService(music);
			doUnbindService();
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		//Ignoro
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Waits 500 ms after the animation. A correct answer opens position nextD with a new
		// random id and finishes this screen; a wrong one shows the ad if loaded, otherwise the
		// results.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (nextScreen) {
					Intent main = new Intent(domanda.this, domanda.class);
					main.putExtra("domanda", nextD);
					main.putExtra("mode", mode);
					startActivity(main);
					finish();
				}
				else {
					if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
					else caricaRisultati();
				}
			}
		}, 500);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		//Ignoro
	}
	
	/**
	 * BIND_AUTO_CREATE creates the service if needed; mIsBound is set straight away, before
	 * onServiceConnected delivers mServ.
	 */
	void doBindService() {
        bindService(music, Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
     
    void doUnbindService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // guard keeps repeated calls from the lifecycle methods harmless.
        if(mIsBound)
        {
          // Detach our existing connection.
          unbindService(Scon);
          mIsBound = false;
        }
    }

}
