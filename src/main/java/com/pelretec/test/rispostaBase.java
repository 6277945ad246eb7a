/*
 * Holds an answer's name and image resource id, both set once in the constructor.
 */
package com.pelretec.test;

public class rispostaBase {
	private String nome;
	private int imgRes;
	public rispostaBase(String nome, int imgRes) {
		this.nome = nome;
		this.imgRes = imgRes;
	}
	
	public String getNome() {
		return nome;
	}
	
	public int getImgRes() {
		return imgRes;
	}
}
