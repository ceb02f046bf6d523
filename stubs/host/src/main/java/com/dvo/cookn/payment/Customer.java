// Stand-in for the host's payment customer (com.dvo.cookn.payment): a customer of the billing
// service, with the card given on creation as its source.
package com.dvo.cookn.payment;

public class Customer {

	private String id;
	private String email;
	private String description;
	private Card source;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Card getSource() {
		return source;
	}

	public void setSource(Card source) {
		this.source = source;
	}
}
