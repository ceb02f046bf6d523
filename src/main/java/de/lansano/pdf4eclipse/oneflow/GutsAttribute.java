/*
 * Body setting that holds the page count passed in for the print order.
 */
package de.lansano.pdf4eclipse.oneflow;

public class GutsAttribute implements Attribute{
	private int Book_Pages;

	public int getBook_Pages() {
		return Book_Pages;
	}

	public void setBook_Pages(int book_Pages) {
		Book_Pages = book_Pages;
	}
	
}
