/*
 * Shipping carrier chosen for a shipment; its alias is "ground" until set.
 */
package de.lansano.pdf4eclipse.oneflow;

public class Carrier {
	private String alias="ground";

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
