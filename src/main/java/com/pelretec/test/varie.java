/*
 * Static helpers that share the "TestSiciliano" preferences. scriviRisposta records each answer
 * and adds to the running "punteggio", and resetRisposte zeroes that total. startTimer and
 * endTimer stamp wall-clock milliseconds, which getTimer turns into seconds. normalizza clamps a
 * score to 0–5, and shareRisultato builds a plain-text share from the stored score. getTimer gives
 * a meaningful duration only after both startTimer and endTimer have run.
 */
package com.pelretec.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class varie {

	public static void shareRisultato(Context ctxt, String mode) {
        SharedPreferences settings = ctxt.getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
		int risultato = settings.getInt("punteggio", 0);
		String s5 = "";
		String rs = ctxt.getString(R.string.risposte_esatte);
		
		// The "su5" suffix is added only in standard mode, matching the result screen. With a
		// score of exactly 1, the singular string, lowercased, replaces the plural one.
		if (mode.equals("standard")) { s5 = ctxt.getString(R.string.su5); }
		if (risultato==1) { rs = ctxt.getString(R.string.risposta_esatta).toLowerCase(); }
		
		String testo = ctxt.getString(R.string.consiglio)+" "+risultato+" "+s5+" "+rs+".\n"+
			ctxt.getString(R.string.consiglio2)+"\n\n"+
			ctxt.getString(R.string.app_name)+"\n"+"https://play.google.com/store/apps/details?id=" + ctxt.getPackageName();
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, testo);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ctxt.getString(R.string.app_name));
		ctxt.startActivity(Intent.createChooser(sharingIntent, ctxt.getString(R.string.share)));
	}
	
	/**
	 * Stores the answer and its title and texts under keys suffixed with id. When risposta equals
	 * risposta_esatta, it adds one to the stored score. Each call reads the current total, so a
	 * repeated call for the same id counts again.
	 */
	public static void scriviRisposta(Context ctxt, int id, int risposta, int risposta_esatta, String titolo, String strRisposta, String strRispostaEsatta) {
        SharedPreferences settings = ctxt.getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int punteggio = settings.getInt("punteggio", 0);
        editor.putInt("risposta"+id, risposta);
        if (risposta_esatta == risposta) { 
        	punteggio++; 
        }
        editor.putInt("punteggio", punteggio);
    	editor.putString("titolo"+id, titolo);
    	editor.putString("risposta"+id, strRisposta);
    	editor.putString("rispostaEsatta"+id, strRispostaEsatta);
    	editor.commit();
	}
	
	public static void resetRisposte(Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the score is cleared; the keys for each question remain until they are overwritten.
        editor.putInt("punteggio",0);
    	editor.commit();
	}
	
	public static void startTimer(Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long startTime = System.currentTimeMillis();
        editor.putLong("startTimer", startTime);
    	editor.commit();
	}
	
	public static void endTimer(Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long endTime = System.currentTimeMillis();
        editor.putLong("endTimer", endTime);
    	editor.commit();
	}

	public static float getTimer(Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences("TestSiciliano", Context.MODE_PRIVATE);
        float usedTime = 0;
        
        long endTime = settings.getLong("endTimer", 0);
        long startTime = settings.getLong("startTimer", 0);
        
        // Decimi di secondo, poi in secondi con una cifra decimale
        long diff = (endTime - startTime)/100;
        usedTime = Float.valueOf(diff)/10;
        
        return usedTime;
	}
	
	/**
	 * Clamps to the 0–5 range used by the six result descriptions and drawables; for example, 7
	 * becomes 5 and -2 becomes 0.
	 */
	public static int normalizza(int valore) {
		
		if (valore > 5) { valore = 5; }
		if (valore < 0) { valore = 0; }
		return valore;
		
	}
	
}
