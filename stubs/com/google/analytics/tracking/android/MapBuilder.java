// Stand-in for Google Analytics (not rebuilt here): an event's fields.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> campos = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		// Plain keys here; the library stores an event under "&ec", "&ea", "&el", "&ev" with hit
		// type "&t".
		b.campos.put("category", category);
		b.campos.put("action", action);
		b.campos.put("label", label);
		b.campos.put("value", String.valueOf(value));
		return b;
	}

	public Map<String, String> build() {
		return campos;
	}
}
