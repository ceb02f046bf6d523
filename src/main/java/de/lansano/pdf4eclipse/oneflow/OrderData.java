package de.lansano.pdf4eclipse.oneflow;

/**
 * Order data; Gson writes these fields, under these names, into the order JSON.
 */
public class OrderData {

	private String sourceOrderId;
	private OrderItem[] items;
	private Shipment[] shipments;

	public String getSourceOrderId() {
		return sourceOrderId;
	}

	public void setSourceOrderId(String sourceOrderId) {
		this.sourceOrderId = sourceOrderId;
	}

	public OrderItem[] getItems() {
		return items;
	}

	public void setItems(OrderItem[] items) {
		this.items = items;
	}

	public Shipment[] getShipments() {
		return shipments;
	}

	public void setShipments(Shipment[] shipments) {
		this.shipments = shipments;
	}

}
