/*
 * Shows the end-of-test result screen: it reads the score kept under "punteggio" and the stored
 * start and end times from the "TestSiciliano" preferences, clamps the score to 0–5 through varie,
 * and uses that index to pick one of six descriptions and the matching drawable, which it
 * animates. When the launching intent asks for sound, it stores the marranzano track as "brano",
 * binds to MusicService and starts it, and the lifecycle callbacks stop and unbind it again. The
 * buttons return to Splash, open listaRisposte with the question count, or share the result, and
 * back also returns to Splash.
 */
package com.pelretec.test;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class risultato extends Activity implements View.OnClickListener, Animation.AnimationListener {
	
	String ID;
	/**
	 * Question count taken from the "domanda" extra and passed on unchanged to listaRisposte.
	 */
	int domande;
	String mode;
	String sound = "";
	
	Bitmap bmImg;
	Animation animazione;
	
	ImageView imView;
	/**
	 * Score clamped to 0–5; it indexes descRisultato and builds the drawable name s0 to s5.
	 */
	int risultatoNormalizzato;
	
	/**
	 * Set only when the binding callback delivers the service and cleared on disconnect, so it
	 * stays null until the connection arrives; the lifecycle methods check it before stopping
	 * music.
	 */
	public MusicService mServ;
    public Intent music = new Intent();
	/**
	 * Records that bindService was called, so doUnbindService does not unbind twice.
	 */
	private boolean mIsBound = false;
	public ServiceConnection Scon = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mServ = ((MusicService.ServiceBinder) binder).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			mServ = null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.risultato);
		
        SharedPreferences settings = getSharedPreferences("TestSiciliano", MODE_PRIVATE);
        
		animazione = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.smile);
		animazione.setAnimationListener(this);
		
		// Recupero parametri
		Intent intent = getIntent();
		// The extras are read without checks, so the launching intent must carry "domanda", "mode"
		// and "sound", or the equals calls below throw.
		domande = intent.getExtras().getInt("domanda");
        mode = intent.getExtras().getString("mode");
        sound = intent.getExtras().getString("sound");
		
        if (sound.equals("on")) {
        
        // Stores the marranzano resource id under "brano" and commits it before the service is
        // bound and started.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("brano", R.raw.marranzano);
        editor.commit();

        music.setClass(this, MusicService.class);
		doBindService();
		startService(music);
        }
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
		
		// Six descriptions with indexes 0 to 5, which is the same range varie.normalizza clamps
		// to.
		String[] descRisultato = {"'Unn'è cosa","Scarsu","Fiacculiddru","Giustu giustu","Bonu","Eccellenti"};
		
		int punteggio = settings.getInt("punteggio", 0);
		float timer = varie.getTimer(this);
		
		TextView tvTesto = (TextView)findViewById(R.id.textView1);
		
		// Standard mode shows the score out of five. Other modes show the raw score and divide it
		// by three before clamping. For example, 14 becomes 14/3 = 4 by integer division, which
		// selects "Bonu", and any score of 18 or more lands on index 5.
		if ( mode.equals("standard") ) {
			tvTesto.setText( ""+punteggio+" "+getString(R.string.su5) );
			risultatoNormalizzato = varie.normalizza(punteggio);
		} else {
			tvTesto.setText( ""+punteggio );
			risultatoNormalizzato = varie.normalizza(punteggio / 3);
		}
		
		TextView tvRisultato = (TextView)findViewById(R.id.textView4);
		tvRisultato.setText(descRisultato[risultatoNormalizzato]);
		
		TextView tvTimer = (TextView)findViewById(R.id.textView5);
		tvTimer.setText( "("+timer+" secondi)");
		
		imView = (ImageView)findViewById(R.id.imageView1);
		// Looks up the drawable named "s" plus the index, such as s4, by name at runtime, so a
		// drawable must exist for each index from 0 to 5.
		imView.setImageResource(getResources().getIdentifier("s"+risultatoNormalizzato, "drawable", this.getPackageName()));
		
		imView.setVisibility(View.VISIBLE);
        imView.startAnimation(animazione);

        ImageButton btnRipeti = (ImageButton)findViewById(R.id.imageButton1);
		btnRipeti.setOnClickListener(this);
		
		ImageButton btnRisposte = (ImageButton)findViewById(R.id.imageButton2);
		btnRisposte.setOnClickListener(this);
        
		ImageButton btnCondividi = (ImageButton)findViewById(R.id.imageButton3);
		btnCondividi.setOnClickListener(this);
        
	}

    @Override
    protected void onPause() {
        // Stops the music and unbinds only once the connection has delivered mServ.
        if (mServ != null) {
            mServ.stopMusic();
            stopService(music);
			doUnbindService();
        }
        super.onPause();
    }
	
	@Override
	protected void onDestroy() {
        // Here the bound flag decides instead of mServ, so a binding that never connected is still
        // released.
        if (mIsBound) {
            if (mServ != null) mServ.stopMusic();
            stopService(music);
			doUnbindService();
        }
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs the same teardown as onPause when the service is already connected at resume time.
        if (mServ != null) {
            mServ.stopMusic();
            stopService(music);
			doUnbindService();
        }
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.imageButton1:
				// Goes back to Splash without finishing this screen.
				Intent main = new Intent(this, Splash.class);
				startActivity(main);
				break;
			case R.id.imageButton2:
				Intent ris = new Intent(this, listaRisposte.class);
				// Forwards the question count under the same "domanda" key this screen received.
				ris.putExtra("domanda", domande);
				startActivity(ris);
				break;
			case R.id.imageButton3:
				varie.shareRisultato(this,mode);
				break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.share :
				varie.shareRisultato(this,mode);
				break;
		}

		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so this screen stays on the stack and Splash opens on top of
		// it.
		Intent main = new Intent(this, Splash.class);
		startActivity(main);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
    void doBindService() {
        // The flag is set right after the bind request and before onServiceConnected runs, so
        // mServ can still be null while mIsBound is true.
        bindService(music, Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
        unbindService(Scon);
        mIsBound = false;
        }
    }
    
}
