/*
 * A Zen Direct order: the recipient User, partner order id, shipping method, product id, content
 * and cover file names, quantity, amounts and date. Accessor names keep the underscored field
 * names, such as getPartner_order_id, while the amount fields use camel case. Everything is stored
 * exactly as set and nothing is derived or validated.
 */
package de.lansano.pdf4eclipse.zen.model;

/**
 * A Zen Direct print order.
 */
public class Order {

	/**
	 * Null until set; the recipient's address lives in this object, not in the order.
	 */
	private User user;
	private String partner_order_id;
	private String ship_method;
	/**
	 * An int that defaults to 0 when never set.
	 */
	private int product_id;
	private String file_name;
	private String cover_file_name;
	private int quantity;
	/**
	 * totalCost is not computed from cost and shippingCharge here; callers set all three.
	 */
	private double cost;
	private double shippingCharge;
	private double totalCost;
	/**
	 * The date is a plain string with no format enforced.
	 */
	private String date;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getPartner_order_id() {
		return partner_order_id;
	}

	public void setPartner_order_id(String partner_order_id) {
		this.partner_order_id = partner_order_id;
	}

	public String getShip_method() {
		return ship_method;
	}

	public void setShip_method(String ship_method) {
		this.ship_method = ship_method;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getCover_file_name() {
		return cover_file_name;
	}

	public void setCover_file_name(String cover_file_name) {
		this.cover_file_name = cover_file_name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
