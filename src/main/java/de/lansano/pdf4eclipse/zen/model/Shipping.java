/*
 * One shipping rate: a description, the method name and its cost, stored as given.
 */
package de.lansano.pdf4eclipse.zen.model;

/**
 * One shipping rate offered by the print service.
 */
public class Shipping {

	private String description;
	private String shipMethod;
	/**
	 * Defaults to 0 when never set.
	 */
	private double cost;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShipMethod() {
		return shipMethod;
	}

	public void setShipMethod(String shipMethod) {
		this.shipMethod = shipMethod;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

}
