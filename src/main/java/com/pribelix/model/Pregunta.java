/*
 * Serializable model holding an id, two strings, a tema, a version number, a list of Respuesta and
 * an optional Estilo. Identity rests on the id alone, so two instances with the same id_pregunta
 * are equal and hash alike whatever else differs.
 */
package com.pribelix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Pregunta implements Serializable{
	
	private static final long serialVersionUID = 7891234535721395642L;
	
	private int id_pregunta;
	private String pregunta_txt;
	private String pregunta_img;
	private ArrayList<Respuesta> respuestas;
	private String tema;
	
	
	/**
	 * Not a constructor parameter, so it stays null until setEstilo is called.
	 */
	private Estilo estilo;
	
	private int version_preguntas;

	public int getVersion_preguntas() {
		return version_preguntas;
	}

	public void setVersion_preguntas(int version_preguntas) {
		this.version_preguntas = version_preguntas;
	}

	public Pregunta(int id_pregunta, String pregunta_txt, String pregunta_img, ArrayList<Respuesta> respuestas, String tema, int version_preguntas) {
		super();
		this.id_pregunta = id_pregunta;
		this.pregunta_txt = pregunta_txt;
		this.pregunta_img = pregunta_img;
		// The list is kept by reference, so later changes to the caller's list show up here.
		this.respuestas = respuestas;
		this.tema = tema;
		this.version_preguntas =  version_preguntas;
	}

	public int getId_pregunta() {
		return id_pregunta;
	}

	public void setId_pregunta(int id_pregunta) {
		this.id_pregunta = id_pregunta;
	}

	public String getPregunta_txt() {
		return pregunta_txt;
	}

	public void setPregunta_txt(String pregunta_txt) {
		this.pregunta_txt = pregunta_txt;
	}

	public String getPregunta_img() {
		return pregunta_img;
	}

	public void setPregunta_img(String pregunta_img) {
		this.pregunta_img = pregunta_img;
	}

	public ArrayList<Respuesta> getRespuestas() {
		return respuestas;
	}

	public void setRespuestas(ArrayList<Respuesta> respuestas) {
		this.respuestas = respuestas;
	}

	public String getTema() {
		return tema;
	}

	public void setTema(String tema) {
		this.tema = tema;
	}

	public Estilo getEstilo() {
		return estilo;
	}

	public void setEstilo(Estilo estilo) {
		this.estilo = estilo;
	}

	@Override
	public boolean equals(Object o){
		boolean resultado = false;
		if(!(o instanceof Pregunta)) return false;
		Pregunta e = (Pregunta)o;

		if(this.id_pregunta == e.id_pregunta){
			resultado = true;
		}
		return resultado;
	}

	@Override
	public int hashCode(){
		return id_pregunta;
	}
	
	
	

}
