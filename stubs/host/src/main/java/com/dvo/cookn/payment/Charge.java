// Stand-in for the host's payment charge (com.dvo.cookn.payment): an amount in cents, as text,
// charged to a customer.
package com.dvo.cookn.payment;

public class Charge {

	private String amount;
	private String currency;
	private String description;
	private String customer;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}
}
