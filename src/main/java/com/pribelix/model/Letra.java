/*
 * Serializable record of one char with its indice, plus two int slots, posicion_que_ocupa and
 * orden_de_pulsacion, that start at -1 and change only through their setters.
 */
package com.pribelix.model;

import java.io.Serializable;

public class Letra  implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps saved instances readable after compatible edits to this
	 * class.
	 */
	private static final long serialVersionUID = 7891234535720354154L;
	
	private int indice;
	private int posicion_que_ocupa;
	private char letra;
	private int orden_de_pulsacion;
	
	
	public Letra(int indice, char letra) {
		super();
		this.indice = indice;
		this.letra = letra;
		// -1 marks a value not yet set; the setters accept any int, including -1 again.
		this.posicion_que_ocupa = -1;
		this.orden_de_pulsacion = -1;
	}


	public int getIndice() {
		return indice;
	}


	public void setIndice(int indice) {
		this.indice = indice;
	}


	public int getPosicion_que_ocupa() {
		return posicion_que_ocupa;
	}


	public void setPosicion_que_ocupa(int posicion_que_ocupa) {
		this.posicion_que_ocupa = posicion_que_ocupa;
	}


	public char getLetra() {
		return letra;
	}


	public void setLetra(char letra) {
		this.letra = letra;
	}


	public int getOrden_de_pulsacion() {
		return orden_de_pulsacion;
	}


	public void setOrden_de_pulsacion(int orden_de_pulsacion) {
		this.orden_de_pulsacion = orden_de_pulsacion;
	}

	

}
