// Stand-in for the host's JSON exception (com.dvo.cookn.core.json): a checked exception that
// carries org.json's JSONException message.
package com.dvo.cookn.core.json;

public class JsonException extends Exception {

	private static final long serialVersionUID = 1L;

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
