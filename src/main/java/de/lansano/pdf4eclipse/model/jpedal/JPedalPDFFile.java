/*
 * Loads a PDF byte array into a JPedal PdfDecoder, then serves page counts, crop boxes, rendered
 * images and an outline from that one decoder. open replaces the decoder only after the new one
 * has parsed the data, and close releases whichever decoder is current. render scales the page to
 * the requested width and pads or stretches the result to the exact requested size. getOutline
 * turns the decoder's XML outline into a Bookmark tree below an empty root, giving each entry a
 * page destination when its page attribute is a plain number.
 */
package de.lansano.pdf4eclipse.model.jpedal;

import de.lansano.pdf4eclipse.model.IOutlineNode;
import de.lansano.pdf4eclipse.model.base.AbstractPDFFile;
import de.lansano.pdf4eclipse.model.base.Bookmark;
import de.lansano.pdf4eclipse.model.base.Destination;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A PDF file rendered by JPedal, with its bookmarks (JPedal hands them out as XML: title elements with title
 * and page attributes); the links come from PDFBox.
 */
public class JPedalPDFFile extends AbstractPDFFile {

	/**
	 * Null until open succeeds; every method but close assumes it is set.
	 */
	private PdfDecoder decoder;

	public JPedalPDFFile(File file) throws IOException {
		super(file);
		reload();
	}

	protected void open(byte[] data) throws IOException {
		PdfDecoder opened = new PdfDecoder(true);
		try {
			opened.openPdfArray(data);
		} catch (PdfException e) {
			// Wrapped so that callers see only the IOException that open declares.
			throw new IOException(e);
		}
		// Closing the old decoder only after the new one has opened keeps the old document usable
		// when openPdfArray fails.
		close();
		decoder = opened;
	}

	public int getNumPages() {
		return decoder.getPageCount();
	}

	protected Rectangle2D getPageBox(int pageNum) {
		PdfPageData data = decoder.getPdfPageData();
		// The crop box, rather than any other page box, defines the page area that Page scales
		// against.
		return new Rectangle2D.Float(data.getCropBoxX2D(pageNum), data.getCropBoxY2D(pageNum),
				data.getCropBoxWidth2D(pageNum), data.getCropBoxHeight2D(pageNum));
	}

	/**
	 * JPedal rounds the size down, so its image is drawn onto one of exactly the size asked for.
	 */
	protected BufferedImage render(int pageNum, int width, int height) {
		// The zoom is requested width over crop width, for example 1224 / 612 = 2.0; height is not
		// passed, so the image's proportions follow the crop box.
		decoder.setPageParameters(width / decoder.getPdfPageData().getCropBoxWidth2D(pageNum), pageNum);
		BufferedImage image;
		try {
			image = decoder.getPageAsImage(pageNum);
		} catch (PdfException e) {
			// render declares no checked exception, so a decoding failure surfaces unchecked.
			throw new RuntimeException(e);
		}
		// An image already of the exact size is returned without copying.
		if (image.getWidth() == width && image.getHeight() == height)
			return image;
		// Otherwise the image is stretched onto a new RGB image, for example 1223 x 1583 drawn
		// into 1224 x 1584, so callers always get the size they asked for.
		BufferedImage sized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = sized.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return sized;
	}

	public IOutlineNode getOutline() throws IOException {
		// The root has no parent, title or destination; when the document has no outline it is
		// returned with no children.
		Bookmark root = new Bookmark(null, null, null);
		if (decoder.hasOutline())
			addChildren(root, decoder.getOutlineAsXML().getDocumentElement());
		return root;
	}

	private void addChildren(Bookmark parent, Element element) {
		// Walks the direct DOM children only; recursion handles deeper levels, and text or other
		// non-element nodes are skipped.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element))
				continue;
			Element child = (Element) node;
			String page = child.getAttribute("page");
			// A page of "12" gives Destination(12); any value that is not all digits gives no
			// destination, and a digit string beyond int range makes parseInt throw
			// NumberFormatException.
			addChildren(new Bookmark(parent, child.getAttribute("title"), page.matches("\\d+") ? new Destination(Integer.parseInt(page)) : null), child);
		}
	}

	public void close() {
		// The null check lets open call close before any decoder exists.
		if (decoder != null)
			decoder.closePdfFile();
	}

}
