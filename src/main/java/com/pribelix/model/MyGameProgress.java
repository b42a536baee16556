/*
 * Holds a player's record score and answer counts as a Serializable object; the fixed
 * serialVersionUID keeps stored copies readable while the fields stay compatible. The record only
 * rises, through guardarPuntuacion, and can be sent to a leaderboard.
 */
package com.pribelix.model;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribelix.R;

import java.io.Serializable;

public class MyGameProgress implements Serializable {

	private static final long serialVersionUID = 7891234535721302281L;

	private int puntuacion;
	private int aciertos;
	private int fallos;
	private int num_partidas;

	public int getPuntuacion() {
		return puntuacion;
	}

	public int getAciertos() {
		return aciertos;
	}

	public void setAciertos(int aciertos) {
		this.aciertos = aciertos;
	}

	public int getFallos() {
		return fallos;
	}

	public void setFallos(int fallos) {
		this.fallos = fallos;
	}

	public int getNum_partidas() {
		return num_partidas;
	}

	public void setNum_partidas(int num_partidas) {
		this.num_partidas = num_partidas;
	}

	// guarda la puntuación si supera el récord
	public void guardarPuntuacion(int puntos) {
		if (puntos > puntuacion) {
			puntuacion = puntos;
		}
	}

	// sube el récord a la clasificación de Google Play
	public void submitToGoogle(Context context, GoogleApiClient client) {
		// With no client or a disconnected one nothing is sent and nothing is kept to send later.
		if (client != null && client.isConnected()) {
			Games.Leaderboards.submitScore(client, context.getString(R.string.scoreboard), puntuacion);
		}
	}
}
