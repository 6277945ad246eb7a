/*
 * Holds one answered question for display: its title, the given answer text, the correct answer
 * text and its one-based position, which listaRisposte turns into list rows.
 */
package com.pelretec.test;

public class risposta {
	private String domanda, risposta, rispostaEsatta;
	private int idRisposta;
	public risposta(String domanda, String risposta, String rispostaEsatta, int idRisposta) {
		this.domanda = domanda;
		this.risposta = risposta;
		this.rispostaEsatta = rispostaEsatta;
		this.idRisposta = idRisposta;
	}
	
	public String getDomanda() {
		return domanda;
	}
	
	public String getRisposta() {
		return risposta;
	}
	
	public String getRispostaEsatta() {
		return rispostaEsatta;
	}
	
	public int getIdRisposta() {
		return idRisposta;
	}
}
