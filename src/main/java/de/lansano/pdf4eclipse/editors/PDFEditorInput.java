/*
 * Editor input that pairs a file store with the objects a PDF editor needs to regenerate and print
 * its document: a RefreshListener, a PdfPrint instance and a book-format flag.
 */
package de.lansano.pdf4eclipse.editors;

import com.dvo.cookn.fop.PdfPrint;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class PDFEditorInput extends FileStoreEditorInput {

	RefreshListener refreshListener = null;
	private PdfPrint pdfPrint = null;
	private boolean bookFormat = false;
	
	public PDFEditorInput(IFileStore fileStore, RefreshListener refreshListener, PdfPrint pdfPrint, boolean bookFormat) {
		super(fileStore);
		this.refreshListener = refreshListener;
		this.pdfPrint = pdfPrint;
		this.bookFormat = bookFormat;
	}
	
	public PdfPrint getPdfPrint() {
		return pdfPrint;
	}
	
	/**
	 * Only the print object has a setter; the listener and the book-format flag keep the values
	 * given to the constructor.
	 */
	public void setPdfPrint(PdfPrint pdfPrint) {
		this.pdfPrint = pdfPrint;
	}
	
	public RefreshListener getRefreshListener() {
		return refreshListener;
	}

	public boolean isBookFormat() {
		return bookFormat;
	}

}
