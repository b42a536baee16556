/*
 * Stores ten independent String values that are all supplied at construction and afterwards read
 * or replaced one at a time through matching getters and setters. No method parses, validates or
 * defaults them, so null or any text is kept as given. Pregunta keeps a reference to one Estilo
 * through setEstilo, so a setter call here is seen by every Pregunta sharing that instance.
 */
package com.pribelix.model;

public class Estilo{

	/**
	 * Declaration order matches the constructor's parameter order; keep both in step when adding a
	 * value, since all ten arguments share one type.
	 */
	private String color_fondo_pregunta ;	
	private String color_texto_pregunta ;
	/**
	 * The _par and _impar values are stored as two separate fields, and nothing here derives one
	 * from the other.
	 */
	private String color_fondo_respuesta_abcd_par ;
	private String color_fondo_respuesta_abcd_impar ;
	
	private String color_texto_respuesta_abcd_par ;
	private String color_texto_respuesta_abcd_impar ;
	
	/**
	 * The marcado pair has a single fondo and texto value, with no _par/_impar split.
	 */
	private String color_fondo_marcado_respuesta_abcd ;
	private String color_texto_marcado_respuesta_abcd ;
	
	/**
	 * Only the tipo3 pair covers arriba and abajo, and it has no texto counterpart.
	 */
	private String color_fondo_tipo3_arriba ;
	private String color_fondo_tipo3_abajo ;

	/**
	 * All ten parameters are Strings bound by position, so swapping two arguments compiles and
	 * runs without error and simply stores them in the wrong fields.
	 */
	public Estilo(String color_fondo_pregunta, String color_texto_pregunta, String color_fondo_respuesta_abcd_par, String color_fondo_respuesta_abcd_impar, String color_texto_respuesta_abcd_par, String color_texto_respuesta_abcd_impar, String color_fondo_marcado_respuesta_abcd, String color_texto_marcado_respuesta_abcd, String color_fondo_tipo3_arriba, String color_fondo_tipo3_abajo) {
		this.color_fondo_pregunta = color_fondo_pregunta;
		this.color_texto_pregunta = color_texto_pregunta;

		this.color_fondo_respuesta_abcd_par = color_fondo_respuesta_abcd_par;
		this.color_fondo_respuesta_abcd_impar = color_fondo_respuesta_abcd_impar;

		this.color_texto_respuesta_abcd_par = color_texto_respuesta_abcd_par;
		this.color_texto_respuesta_abcd_impar = color_texto_respuesta_abcd_impar;

		this.color_fondo_marcado_respuesta_abcd = color_fondo_marcado_respuesta_abcd;
		this.color_texto_marcado_respuesta_abcd = color_texto_marcado_respuesta_abcd;

		this.color_fondo_tipo3_arriba = color_fondo_tipo3_arriba;

		this.color_fondo_tipo3_abajo = color_fondo_tipo3_abajo;
	}

	public String getColor_fondo_pregunta() {
		return color_fondo_pregunta;
	}


	/**
	 * Setters replace a single value in place; the other nine stay unchanged.
	 */
	public void setColor_fondo_pregunta(String color_fondo_pregunta) {
		this.color_fondo_pregunta = color_fondo_pregunta;
	}


	public String getColor_texto_pregunta() {
		return color_texto_pregunta;
	}


	public void setColor_texto_pregunta(String color_texto_pregunta) {
		this.color_texto_pregunta = color_texto_pregunta;
	}


	public String getColor_fondo_respuesta_abcd_par() {
		return color_fondo_respuesta_abcd_par;
	}


	public void setColor_fondo_respuesta_abcd_par(
			String color_fondo_respuesta_abcd_par) {
		this.color_fondo_respuesta_abcd_par = color_fondo_respuesta_abcd_par;
	}


	public String getColor_fondo_respuesta_abcd_impar() {
		return color_fondo_respuesta_abcd_impar;
	}


	public void setColor_fondo_respuesta_abcd_impar(
			String color_fondo_respuesta_abcd_impar) {
		this.color_fondo_respuesta_abcd_impar = color_fondo_respuesta_abcd_impar;
	}


	public String getColor_texto_respuesta_abcd_par() {
		return color_texto_respuesta_abcd_par;
	}


	public void setColor_texto_respuesta_abcd_par(
			String color_texto_respuesta_abcd_par) {
		this.color_texto_respuesta_abcd_par = color_texto_respuesta_abcd_par;
	}


	public String getColor_texto_respuesta_abcd_impar() {
		return color_texto_respuesta_abcd_impar;
	}


	public void setColor_texto_respuesta_abcd_impar(
			String color_texto_respuesta_abcd_impar) {
		this.color_texto_respuesta_abcd_impar = color_texto_respuesta_abcd_impar;
	}


	public String getColor_fondo_marcado_respuesta_abcd() {
		return color_fondo_marcado_respuesta_abcd;
	}


	public void setColor_fondo_marcado_respuesta_abcd(
			String color_fondo_marcado_respuesta_abcd) {
		this.color_fondo_marcado_respuesta_abcd = color_fondo_marcado_respuesta_abcd;
	}


	public String getColor_texto_marcado_respuesta_abcd() {
		return color_texto_marcado_respuesta_abcd;
	}


	public void setColor_texto_marcado_respuesta_abcd(
			String color_texto_marcado_respuesta_abcd) {
		this.color_texto_marcado_respuesta_abcd = color_texto_marcado_respuesta_abcd;
	}


	public String getColor_fondo_tipo3_arriba() {
		return color_fondo_tipo3_arriba;
	}


	public void setColor_fondo_tipo3_arriba(String color_fondo_tipo3_arriba) {
		this.color_fondo_tipo3_arriba = color_fondo_tipo3_arriba;
	}


	public String getColor_fondo_tipo3_abajo() {
		return color_fondo_tipo3_abajo;
	}


	/**
	 * No check ties the tipo3 values together; arriba and abajo may be equal, different or null.
	 */
	public void setColor_fondo_tipo3_abajo(String color_fondo_tipo3_abajo) {
		this.color_fondo_tipo3_abajo = color_fondo_tipo3_abajo;
	}

	
	
	
}
