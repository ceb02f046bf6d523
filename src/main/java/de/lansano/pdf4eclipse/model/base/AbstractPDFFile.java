package de.lansano.pdf4eclipse.model.base;

import de.lansano.pdf4eclipse.model.IPDFFile;
import de.lansano.pdf4eclipse.model.IPDFLinkAnnotation;
import de.lansano.pdf4eclipse.model.IPDFPage;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A PDF file read into memory, so that no handle stays open on it while its writer rewrites it. A renderer
 * subclass opens the bytes, measures and draws the pages (numbered from 1); the links come from PDFBox.
 * Subclasses call reload from their constructor.
 */
public abstract class AbstractPDFFile implements IPDFFile {

	private final File file;
	private IPDFLinkAnnotation[][] links;

	protected AbstractPDFFile(File file) {
		this.file = file;
	}

	/**
	 * Reads the file anew. Where it cannot be read, the document opened before stays in use.
	 */
	public void reload() throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		IPDFLinkAnnotation[][] read = Link.read(data);
		open(data);
		links = read;
	}

	public IPDFPage getPage(int pageNum) {
		return new Page(this, pageNum, getPageBox(pageNum), links[pageNum - 1]);
	}

	/**
	 * Replaces the document in use by the one in data, or throws and keeps it.
	 */
	protected abstract void open(byte[] data) throws IOException;

	/**
	 * The page's visible area in PDF user space.
	 */
	protected abstract Rectangle2D getPageBox(int pageNum);

	protected abstract BufferedImage render(int pageNum, int width, int height);

}
