// Stand-in for Google+ (not rebuilt here): a stand-in player while the client is connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Object API = "Plus.API";
	public static final Object SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static final class PeopleApi {
		public static Person getCurrentPerson(GoogleApiClient client) {
			// Fixed player, not the signed-in account.
			return client.isConnected() ? new Person("Jugador de prueba", "android.resource://com.pribelix/drawable/defaultprofile?sz=50") : null;
		}
	}
}
