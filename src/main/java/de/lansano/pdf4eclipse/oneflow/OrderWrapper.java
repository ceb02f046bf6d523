/*
 * Bundles a OneFlow Order with the recipient's name, address, country and email, the chosen
 * orientation, cover type, file names and shipping method, and the cost, weight and charge
 * figures. Each field is a plain property: setters store exactly what they get, getters return it,
 * and nothing is validated or derived. Unset object and string fields stay null and unset numbers
 * stay 0, so callers have to fill in whatever they later read.
 */
package de.lansano.pdf4eclipse.oneflow;

/**
 * Holds a OneFlow order with the buyer's details, files and prices while it is placed, and the id and url that the service answers.
 */
public class OrderWrapper {

	/**
	 * Null until setOrder runs; the recipient and price fields here sit beside it rather than
	 * inside it.
	 */
	private Order order;
	private String id;
	private String url;
	/**
	 * The recipient's name is kept as separate first and last names.
	 */
	private String firstName;
	private String lastName;
	private String address1;
	private String address2;
	private String countryName;
	private String email;
	/**
	 * Orientation and cover type are free strings; no set of allowed values is enforced here.
	 */
	private String orientation;
	private String coverType;
	/**
	 * Only file names are kept, not file contents or File objects.
	 */
	private String gutsFileName;
	private String coverFileName;
	private String shippingMethod;
	/**
	 * Nothing here computes totalCost from cost and shippingCharge, so whoever sets one of them
	 * has to keep the others consistent.
	 */
	private double cost;
	/**
	 * The weight has no unit fixed in this class.
	 */
	private double weight;
	private double shippingCharge;
	private double totalCost;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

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

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getCoverType() {
		return coverType;
	}

	public void setCoverType(String coverType) {
		this.coverType = coverType;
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

	public String getShippingMethod() {
		return shippingMethod;
	}

	public void setShippingMethod(String shippingMethod) {
		this.shippingMethod = shippingMethod;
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
