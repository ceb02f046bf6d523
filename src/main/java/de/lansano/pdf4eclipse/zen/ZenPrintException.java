/*
 * Checked exception carrying the message for a failed print order.
 */
package de.lansano.pdf4eclipse.zen;

public class ZenPrintException extends Exception {

	public ZenPrintException(String msg) {
		super(msg);
	}
}
