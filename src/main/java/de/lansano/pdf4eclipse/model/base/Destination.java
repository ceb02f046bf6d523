package de.lansano.pdf4eclipse.model.base;

import de.lansano.pdf4eclipse.model.IPDFDestination;
import de.lansano.pdf4eclipse.model.IPDFFile;
import de.lansano.pdf4eclipse.model.IPDFPage;

import java.awt.geom.Rectangle2D;

/**
 * A page (numbered from 1) or a URL; a page that the file does not hold gives no IPDFPage. Destinations keep
 * no position on their page.
 */
public class Destination implements IPDFDestination {

	private final int pageNumber;
	private final String url;

	public Destination(int pageNumber) {
		this.pageNumber = pageNumber;
		this.url = null;
	}

	public Destination(String url) {
		this.pageNumber = 0;
		this.url = url;
	}

	public IPDFPage getPage(IPDFFile file) {
		return pageNumber >= 1 && pageNumber <= file.getNumPages() ? file.getPage(pageNumber) : null;
	}

	public Rectangle2D getPosition() {
		return null;
	}

	public int getType() {
		return url == null ? TYPE_GOTO : TYPE_URL;
	}

	public String getURL() {
		return url;
	}

}
