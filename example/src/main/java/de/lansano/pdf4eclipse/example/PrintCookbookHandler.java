package de.lansano.pdf4eclipse.example;

import de.lansano.pdf4eclipse.util.ZenPrint;
import de.lansano.pdf4eclipse.zen.PlaceOrderDialog;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The host's print command (File > Print Cookbook...) on the cookbook print preview: for a
 * professionally bound cookbook it offers book format and a cover photo, makes the covers and
 * hands the print to the plug-in's order dialog.
 */
public class PrintCookbookHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (Host.cookbook == null || ZenPrint.displayZenMessage() != 1) {
			return null;
		}
		HostRefreshListener listener = (HostRefreshListener) Host.cookbook.getRefreshListener();
		if (!listener.isBookFormat() && ZenPrint.displayZenPaperSizeMessage() == 0) {
			listener.setBookFormat(true);
		}
		if (!listener.hasCoverPhoto() && ZenPrint.displayNoPhotoMessage() == 0) {
			listener.addCookBookPhoto(listener.getCookBookDescriptor());
		}
		File print = new File(listener.getPrintedFileName());
		try {
			PDDocument document = PDDocument.load(print);
			int pages = document.getNumberOfPages();
			PDRectangle page = ((PDPage) document.getDocumentCatalog().getAllPages().get(0)).findMediaBox();
			document.close();
			// in millimetres: a sheet (two pages) is about 0.1 mm thick
			int spine = (pages + 19) / 20;
			new ZenPrint().printBook(print, pages,
					page.getWidth() > page.getHeight() ? PlaceOrderDialog.VAL_LANDSCAPE : PlaceOrderDialog.VAL_PORTRAIT,
					cover(print, "softcover", page, spine), cover(print, "hardcover", page, spine), spine,
					HandlerUtil.getActiveWorkbenchWindowChecked(event).getShell(), listener);
		} catch (IOException | COSVisitorException e) {
			throw new ExecutionException("The cookbook could not be printed", e);
		}
		return null;
	}

	/**
	 * The host's print engine is not rebuilt: a cover is one blank sheet wide enough for back,
	 * spine and front, written beside the print file.
	 */
	private static File cover(File print, String kind, PDRectangle page, int spine) throws IOException, COSVisitorException {
		File file = new File(print.getParentFile(), print.getName().replaceFirst("(?i)\\.pdf$", "-" + kind + ".pdf"));
		PDDocument document = new PDDocument();
		document.addPage(new PDPage(new PDRectangle(2 * page.getWidth() + spine * 72 / 25.4f, page.getHeight())));
		document.save(file);
		document.close();
		return file;
	}
}
