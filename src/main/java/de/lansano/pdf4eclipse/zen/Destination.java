/*
 * Shipping address of a CooknPrintOrder as eleven string properties, covering name, street, city,
 * region, country, phone and email. Setters store values as given and getters return them; nothing
 * is checked or normalized.
 */
package de.lansano.pdf4eclipse.zen;

/**
 * Where a CooknPrintOrder is shipped.
 */
public class Destination {

	/**
	 * First and last names are separate here, unlike the single name of zen.model.User.
	 */
	private String firstName;
	private String lastName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	/**
	 * Postal code stays a string, so a code such as "02134" keeps its leading zero.
	 */
	private String postalCode;
	/**
	 * Code and name of the country are independent fields; nothing keeps them matching.
	 */
	private String countryCode;
	private String countryName;
	private String phone;
	private String email;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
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

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
