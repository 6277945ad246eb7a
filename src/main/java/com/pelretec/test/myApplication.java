/*
 * Holds a process-wide shuffled order of question ids 1–8; init must run before getDomanda, which
 * maps a one-based position to an id, and calling init again reshuffles.
 */
package com.pelretec.test;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class myApplication extends Application {
	  private List<Integer> domande = new ArrayList<Integer>();

	  public int getDomanda(int i) {
	    return domande.get(i-1);
	  }

	  public void init() {
		domande = new ArrayList<Integer>();
		for (int i = 1;i <= 8;i++) domande.add(i);
		Collections.shuffle(domande);
	  }
	}
