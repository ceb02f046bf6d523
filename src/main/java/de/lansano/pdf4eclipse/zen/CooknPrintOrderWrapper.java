/*
 * Mutable bean that keeps a CooknPrintOrder together with the names of its interior and cover
 * files, its cover type, orientation and four numeric amounts. Every field is read and written
 * only through plain getters and setters, with no checks and no derived values.
 */
package de.lansano.pdf4eclipse.zen;

public class CooknPrintOrderWrapper {

	/**
	 * Null until setOrder is called; any field not yet set reads as null or 0.0.
	 */
	private CooknPrintOrder order;
	private String gutsFileName;
	private String coverFileName;

	private String coverType;
	private String orientation;

	private double cost;
	private double weight;
	private double shippingCharge;
	/**
	 * Stored as given, because nothing in this class adds cost and shippingCharge, so callers have
	 * to keep this value consistent with them.
	 */
	private double totalCost;

	public CooknPrintOrder getOrder() {
		return order;
	}

	public void setOrder(CooknPrintOrder order) {
		this.order = order;
	}

	public String getGutsFileName() {
		return gutsFileName;
	}

	public void setGutsFileName(String gutsFileName) {
		this.gutsFileName = gutsFileName;
	}

	public String getCoverFileName() {
		return coverFileName;
	}

	public void setCoverFileName(String coverFileName) {
		this.coverFileName = coverFileName;
	}

	public String getCoverType() {
		return coverType;
	}

	public void setCoverType(String coverType) {
		this.coverType = coverType;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getShippingCharge() {
		return shippingCharge;
	}

	public void setShippingCharge(double shippingCharge) {
		this.shippingCharge = shippingCharge;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

}
