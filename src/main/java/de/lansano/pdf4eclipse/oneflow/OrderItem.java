/*
 * Holds one ordered item: its source id, SKU, quantity, unit weight and component list, as plain
 * fields with accessors and no checks.
 */
package de.lansano.pdf4eclipse.oneflow;

/**
 * One ordered book; Gson writes these fields, under these names, into the order JSON.
 */
public class OrderItem {

	/**
	 * Has a setter but no getter, so only code that reads fields reflectively sees this value.
	 */
	private String sourceItemId;
	private String sku;
	/**
	 * Defaults to 0 when never set; nothing here rejects zero or negative counts.
	 */
	private int quantity;
	private double unitWeight;
	private Component[] components;

	public void setSourceItemId(String sourceItemId) {
		this.sourceItemId = sourceItemId;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getUnitWeight() {
		return unitWeight;
	}

	public void setUnitWeight(double unitWeight) {
		this.unitWeight = unitWeight;
	}

	public Component[] getComponents() {
		return components;
	}

	public void setComponents(Component[] components) {
		this.components = components;
	}

}
