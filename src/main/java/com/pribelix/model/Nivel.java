/*
 * Serializable wrapper around a HashMap from Integer to Pregunta; the map is stored and returned
 * by reference, so a caller editing it changes this Nivel's contents directly.
 */
package com.pribelix.model;

import java.io.Serializable;
import java.util.HashMap;

public class Nivel implements Serializable{
	
	private static final long serialVersionUID = 7891234535721351682L;
	
	private HashMap<Integer, Pregunta> preguntasNivel;

	public Nivel(HashMap<Integer, Pregunta> preguntasNivel) {
		super();
		this.preguntasNivel = preguntasNivel;
	}

	public HashMap<Integer, Pregunta> getPreguntasNivel() {
		return preguntasNivel;
	}

	public void setPreguntasNivel(HashMap<Integer, Pregunta> preguntasNivel) {
		this.preguntasNivel = preguntasNivel;
	}
	
	
	

}
