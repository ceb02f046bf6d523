package de.lansano.pdf4eclipse.util;

import java.io.IOException;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class PrintUtil {
	public static void displayMessage(Shell shell, String title, String message) {
		MessageBox messageBox = new MessageBox(shell);
		messageBox.setText(title);
		messageBox.setMessage(message);
		messageBox.open();
	}
	
	/**
	 * Pads the PDF with a blank page, sized like the first one, when its page count is odd.
	 */
	public static void checkGutsFile(String gutsPath){
		PDDocument document = null;
		try {
			document = PDDocument.load(gutsPath);
			// An even page count, including zero, leaves the file untouched. An odd count gains
			// one page, so 7 pages become 8.
			if(document.getNumberOfPages() % 2 == 0){
				return;
			}
			PDPage page = (PDPage) document.getDocumentCatalog().getAllPages().get(0);
            PDPage blankPage = new PDPage();
            // The blank page copies the first page's media box, so it has the same size.
            blankPage.setMediaBox(page.getMediaBox());
            document.addPage( blankPage );
            // Overwrites the original file in place.
            document.save(gutsPath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (COSVisitorException e) {
			e.printStackTrace();
		} finally {
			// Closed here on every path, a failed save included.
			try {
				if (document != null)
					document.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
