/*
 * Holds a link's clickable rectangle and its target, and reads every link of a PDF into one array
 * per page with PDFBox. AbstractPDFFile.reload calls read on the file's bytes before the renderer
 * opens them. PDFEditor.clickAt maps each position to image pixels to find the link under a click.
 */
package de.lansano.pdf4eclipse.model.base;

import de.lansano.pdf4eclipse.model.IPDFDestination;
import de.lansano.pdf4eclipse.model.IPDFLinkAnnotation;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

/**
 * A link annotation; its position is in PDF user space. Neither renderer reads links, so both take them from
 * PDFBox through read.
 */
public class Link implements IPDFLinkAnnotation {

	private final Rectangle2D position;
	private final IPDFDestination destination;

	public Link(Rectangle2D position, IPDFDestination destination) {
		this.position = position;
		this.destination = destination;
	}

	public Rectangle2D getPosition() {
		return position;
	}

	public IPDFDestination getDestination() {
		return destination;
	}

	/**
	 * Reads the links of every page: element i holds those of page i + 1. Links to a page (directly, by a GoTo
	 * action or by name) or to a URI are kept, others are left out.
	 */
	public static IPDFLinkAnnotation[][] read(byte[] data) throws IOException {
		// The bytes are parsed from memory, so no handle stays open on the file. The finally block
		// closes the document even when a page fails to parse.
		PDDocument doc = PDDocument.load(new ByteArrayInputStream(data));
		try {
			PDDocumentCatalog catalog = doc.getDocumentCatalog();
			List<?> pages = catalog.getAllPages();
			// There is one row for every page, and a page without links gets an empty array, so
			// links[pageNum - 1] is valid for any page.
			IPDFLinkAnnotation[][] links = new IPDFLinkAnnotation[pages.size()][];
			for (int i = 0; i < pages.size(); i++) {
				List<IPDFLinkAnnotation> list = new ArrayList<IPDFLinkAnnotation>();
				for (Object annotation : ((PDPage) pages.get(i)).getAnnotations()) {
					if (!(annotation instanceof PDAnnotationLink))
						continue;
					PDAnnotationLink link = (PDAnnotationLink) annotation;
					PDAction action = link.getAction();
					PDDestination target = link.getDestination();
					IPDFDestination destination = null;
					// A URI action sets the destination first, and a page target found below
					// replaces it.
					if (action instanceof PDActionURI)
						destination = new Destination(((PDActionURI) action).getURI());
					if (target == null && action instanceof PDActionGoTo)
						target = ((PDActionGoTo) action).getDestination();
					// A name is looked up in the catalog's Names tree when that tree has
					// destinations, otherwise in the Dests dictionary. If no page destination is
					// found there, the link keeps no page target.
					if (target instanceof PDNamedDestination) {
						String name = ((PDNamedDestination) target).getNamedDestination();
						if (catalog.getNames() != null && catalog.getNames().getDests() != null)
							target = (PDDestination) catalog.getNames().getDests().getValue(name);
						else if (catalog.getDests() != null)
							target = catalog.getDests().getDestination(name);
					}
					if (target instanceof PDPageDestination)
						destination = new Destination(((PDPageDestination) target).retrieveDestPageNumber() + 1);
					PDRectangle r = link.getRectangle();
					// Links with no kept target or no rectangle are dropped. The frame is set from
					// two opposite corners, so its width and height are not negative.
					if (destination != null && r != null) {
						Rectangle2D position = new Rectangle2D.Float();
						position.setFrameFromDiagonal(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
						list.add(new Link(position, destination));
					}
				}
				links[i] = list.toArray(new IPDFLinkAnnotation[list.size()]);
			}
			return links;
		} finally {
			doc.close();
		}
	}

}
