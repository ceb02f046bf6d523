package de.lansano.pdf4eclipse.model.sun;

import com.sun.pdfview.OutlineNode;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.action.GoToAction;

import de.lansano.pdf4eclipse.model.IOutlineNode;
import de.lansano.pdf4eclipse.model.IPDFDestination;
import de.lansano.pdf4eclipse.model.base.AbstractPDFFile;
import de.lansano.pdf4eclipse.model.base.Bookmark;
import de.lansano.pdf4eclipse.model.base.Destination;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A PDF file rendered by Sun PDFRenderer, with its bookmarks; the links come from PDFBox.
 */
public class SunPDFFile extends AbstractPDFFile {

	private PDFFile pdfFile;

	public SunPDFFile(File file) throws IOException {
		super(file);
		reload();
	}

	protected void open(byte[] data) throws IOException {
		pdfFile = new PDFFile(ByteBuffer.wrap(data));
	}

	public int getNumPages() {
		return pdfFile.getNumPages();
	}

	protected Rectangle2D getPageBox(int pageNum) {
		return pdfFile.getPage(pageNum, true).getBBox();
	}

	protected BufferedImage render(int pageNum, int width, int height) {
		return (BufferedImage) pdfFile.getPage(pageNum, true).getImage(width, height, null, null, true, true);
	}

	/**
	 * The root node holds the top-level bookmarks; a bookmark whose action is not GoTo has no destination.
	 */
	public IOutlineNode getOutline() throws IOException {
		Bookmark root = new Bookmark(null, null, null);
		OutlineNode top = pdfFile.getOutline();
		if (top != null)
			addChildren(root, top);
		return root;
	}

	private void addChildren(Bookmark parent, OutlineNode node) throws IOException {
		for (int i = 0; i < node.getChildCount(); i++) {
			OutlineNode child = (OutlineNode) node.getChildAt(i);
			IPDFDestination destination = null;
			if (child.getAction() instanceof GoToAction)
				destination = new Destination(pdfFile.getPageNumber(((GoToAction) child.getAction()).getDestination().getPage()) + 1);
			addChildren(new Bookmark(parent, child.toString(), destination), child);
		}
	}

	/**
	 * The document lives in memory only: nothing to release.
	 */
	public void close() {
	}

}
