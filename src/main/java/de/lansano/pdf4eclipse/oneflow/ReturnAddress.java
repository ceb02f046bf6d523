/*
 * Return address of a shipment as eight string properties, from name to phone, each stored exactly
 * as set and null until set.
 */
package de.lansano.pdf4eclipse.oneflow;

/**
 * Return address of a shipment; Gson writes these fields, under these names, into the order JSON.
 */
public class ReturnAddress {

	/**
	 * One name field for the whole name, unlike the separate first and last names kept in
	 * OrderWrapper.
	 */
	private String name;
	private String address1;
	private String address2;
	private String town;
	private String postcode;
	/**
	 * State, postcode and country are free strings; no format is checked.
	 */
	private String state;
	/**
	 * Holds a country code as given; this class does not check it against any list.
	 */
	private String isoCountry;
	private String phone;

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

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsoCountry() {
		return isoCountry;
	}

	public void setIsoCountry(String isoCountry) {
		this.isoCountry = isoCountry;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
