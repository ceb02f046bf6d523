/*
 * Lists what a CooknPrintOrder asks for: quantity, page count, cover, content, description and
 * shipping method, all plain properties without checks.
 */
package de.lansano.pdf4eclipse.zen;

/**
 * What a CooknPrintOrder asks to print.
 */
public class OrderDetails {

	/**
	 * Quantity and page count are ints that default to 0; zero or negative values are not rejected
	 * here.
	 */
	private int quantity;
	private int pageCount;
	private String cover;
	/**
	 * Cover and content are free strings; nothing here checks what they hold.
	 */
	private String content;
	private String description;
	private String shippingMethod;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShippingMethod() {
		return shippingMethod;
	}

	public void setShippingMethod(String shippingMethod) {
		this.shippingMethod = shippingMethod;
	}

}
