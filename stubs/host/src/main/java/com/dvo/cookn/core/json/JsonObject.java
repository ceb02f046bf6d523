// Stand-in for the host's JSON object wrapper (com.dvo.cookn.core.json): hands every call on to
// org.json's JSONObject; toString gives the JSON text.
package com.dvo.cookn.core.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {

	private final JSONObject object;

	public JsonObject() {
		this(new JSONObject());
	}

	public JsonObject(String json) throws JsonException {
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	JsonObject(JSONObject object) {
		this.object = object;
	}

	public boolean has(String key) {
		return object.has(key);
	}

	public JsonObject getAsJsonObject(String key) throws JsonException {
		try {
			return new JsonObject(object.getJSONObject(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * The value as text: a string as it is, any other value (number, boolean) in its JSON form.
	 */
	public String getAsString(String key) throws JsonException {
		try {
			return object.get(key).toString();
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * A JsonObject value is stored as its org.json content; null removes the key.
	 */
	public void put(String key, Object value) throws JsonException {
		try {
			object.put(key, value instanceof JsonObject ? ((JsonObject) value).object : value);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
