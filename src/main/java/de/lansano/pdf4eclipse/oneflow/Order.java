package de.lansano.pdf4eclipse.oneflow;

/**
 * The OneFlow order that Gson writes into the order JSON.
 */
public class Order {

	private OrderData orderData;

	public OrderData getOrderData() {
		return orderData;
	}

	public void setOrderData(OrderData orderData) {
		this.orderData = orderData;
	}

}
