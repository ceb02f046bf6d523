/*
 * Ties one page of an AbstractPDFFile to its page number, page box and link annotations, and
 * converts rectangles between PDF space and the pixels of a rendered image. getImage records the
 * requested size before delegating to the file's render, so each later conversion uses the size of
 * the most recent request. Both converters scale by image size over box size and flip the y axis
 * around the box's top edge, because image y runs down from the top while PDF y is measured from
 * the box's lower edge.
 */
package de.lansano.pdf4eclipse.model.base;

import de.lansano.pdf4eclipse.model.IPDFLinkAnnotation;
import de.lansano.pdf4eclipse.model.IPDFPage;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A page of an AbstractPDFFile. The coordinate converters use the size of the last image rendered from this
 * object, one pixel a point before the first.
 */
public class Page implements IPDFPage {

	private final AbstractPDFFile file;
	private final int pageNumber;
	private final Rectangle2D box;
	private final IPDFLinkAnnotation[] annotations;
	/**
	 * Stays zero until getImage first runs; scaleX and scaleY read zero as a scale of 1.
	 */
	private int imageWidth;
	private int imageHeight;

	Page(AbstractPDFFile file, int pageNumber, Rectangle2D box, IPDFLinkAnnotation[] annotations) {
		this.file = file;
		this.pageNumber = pageNumber;
		this.box = box;
		this.annotations = annotations;
	}

	public BufferedImage getImage(int width, int height) {
		// The size is stored before rendering so the converters match the image this call returns.
		imageWidth = width;
		imageHeight = height;
		return file.render(pageNumber, width, height);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public float getWidth() {
		return (float) box.getWidth();
	}

	public float getHeight() {
		return (float) box.getHeight();
	}

	private double scaleX() {
		// For example, a box 612 wide and an image 1224 wide give a scale of 2.
		return imageWidth == 0 ? 1 : imageWidth / box.getWidth();
	}

	private double scaleY() {
		return imageHeight == 0 ? 1 : imageHeight / box.getHeight();
	}

	public Rectangle2D image2PdfCoordinates(Rectangle2D ir) {
		// With box (0, 0, 612, 792) and scale 2, the image rectangle (100, 20, 40, 10) becomes x
		// 50, y 792 - 30 / 2 = 777, width 20, height 5.
		return new Rectangle2D.Double(box.getX() + ir.getX() / scaleX(), box.getMaxY() - ir.getMaxY() / scaleY(),
				ir.getWidth() / scaleX(), ir.getHeight() / scaleY());
	}

	public Rectangle2D pdf2ImageCoordinates(Rectangle2D pr) {
		// Inverse of image2PdfCoordinates: (50, 777, 20, 5) under the same box and scale maps back
		// to (100, (792 - 782) * 2 = 20, 40, 10).
		return new Rectangle2D.Double((pr.getX() - box.getX()) * scaleX(), (box.getMaxY() - pr.getMaxY()) * scaleY(),
				pr.getWidth() * scaleX(), pr.getHeight() * scaleY());
	}

	public IPDFLinkAnnotation[] getAnnotations() {
		// Returns the constructor's array itself, so changes a caller makes to it show up here.
		return annotations;
	}

}
