/*
 * A print order as four properties: account id, order date, destination and order details, each
 * null until set.
 */
package de.lansano.pdf4eclipse.zen;

/**
 * A print order of the host: its account, date, destination and details.
 */
public class CooknPrintOrder {

	private String accountId;
	/**
	 * The date is kept as a string; no format is checked or parsed here.
	 */
	private String orderDate;
	/**
	 * This is the Destination class of this package, not the one in the PDF model.
	 */
	private Destination destination;
	private OrderDetails orderDetails;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public Destination getDestination() {
		return destination;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public OrderDetails getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(OrderDetails orderDetails) {
		this.orderDetails = orderDetails;
	}

}
