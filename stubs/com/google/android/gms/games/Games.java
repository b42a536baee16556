// Stand-in for Google Play games services (not rebuilt here): keeps the last score per leaderboard.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {

	public static final Object API = "Games.API";
	public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final class Leaderboards {
		public static final Map<String, Long> puntuaciones = new HashMap<String, Long>();

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("leaderboardId", leaderboardId);
		}

		/**
		 * Keeps the latest score even if lower; a real leaderboard keeps the player's best.
		 */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			puntuaciones.put(leaderboardId, score);
		}
	}
}
