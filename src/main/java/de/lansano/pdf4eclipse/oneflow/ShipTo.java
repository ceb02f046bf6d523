/*
 * Shipping destination of an order as six string properties, each stored as set and null until
 * set.
 */
package de.lansano.pdf4eclipse.oneflow;

/**
 * Shipping destination; Gson writes these fields, under these names, into the order JSON.
 */
public class ShipTo {

	private String name;
	/**
	 * There is only one address line and no phone, unlike ReturnAddress, so a second address line
	 * has nowhere to go.
	 */
	private String address1;
	private String town;
	private String state;
	private String postcode;
	private String isoCountry;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getIsoCountry() {
		return isoCountry;
	}

	public void setIsoCountry(String isoCountry) {
		this.isoCountry = isoCountry;
	}

}
