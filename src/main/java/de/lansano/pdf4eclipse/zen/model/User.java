/*
 * Recipient of a Zen Direct order as nine string properties, stored as given and null until set.
 */
package de.lansano.pdf4eclipse.zen.model;

/**
 * The recipient of a Zen Direct order.
 */
public class User {

	/**
	 * A single full-name field, unlike the first and last names kept in zen.Destination.
	 */
	private String name;
	private String address1;
	private String address2;
	private String city;
	private String state;
	/**
	 * Kept as a string, so "02134" keeps its leading zero, which an int would drop.
	 */
	private String zip;
	/**
	 * Only a code is kept, with no country name alongside it.
	 */
	private String countryCode;
	private String email;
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
