// Stand-in for the host's JSON array wrapper (com.dvo.cookn.core.json): hands every call on to
// org.json's JSONArray; toString gives the JSON text.
package com.dvo.cookn.core.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArray {

	private final JSONArray array;

	public JsonArray(String json) throws JsonException {
		try {
			array = new JSONArray(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int length() {
		return array.length();
	}

	/**
	 * The element at index as an object, or null where it is null, not an object, or out of range.
	 */
	public JsonObject getAsJsonObject(int index) {
		JSONObject element = array.optJSONObject(index);
		return element != null ? new JsonObject(element) : null;
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
