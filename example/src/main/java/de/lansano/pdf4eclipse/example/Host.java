package de.lansano.pdf4eclipse.example;

import com.dvo.cookn.fop.PdfPrint;
import com.dvo.cookn.fop.PrintType;

import de.lansano.pdf4eclipse.editors.PDFEditorInput;
import de.lansano.pdf4eclipse.editors.SimplePDFEditorInput;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * What the host does with the plug-in: it opens its cookbook print in the PDF editor as the print
 * preview, and other PDFs as plain PDFs.
 */
public class Host {

	public static final String EDITOR_ID = "de.lansano.pdf4eclipse.editors.PDFEditor";

	/** The cookbook print preview opened last: the one the print command prints. */
	static PDFEditorInput cookbook;

	/**
	 * The first file is the cookbook print (a PDFEditorInput with the host's listener, a COOKBOOK
	 * print, book format on); the others open as SimplePDFEditorInput.
	 */
	public static void open(String[] files) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			for (int i = 0; i < files.length; i++) {
				File file = new File(files[i]).getAbsoluteFile();
				if (i == 0) {
					openCookbook(page, file);
				} else {
					page.openEditor(new SimplePDFEditorInput(EFS.getLocalFileSystem().fromLocalFile(file)), EDITOR_ID);
				}
			}
		} catch (PartInitException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The host prints the cookbook into a print file of its own and shows that file.
	 */
	public static PDFEditorInput openCookbook(IWorkbenchPage page, File cookbook) throws IOException, PartInitException {
		HostRefreshListener listener = new HostRefreshListener(cookbook);
		listener.setBookFormat(true);
		listener.refreshPrint();
		PDFEditorInput input = new PDFEditorInput(
				EFS.getLocalFileSystem().fromLocalFile(new File(listener.getPrintedFileName())),
				listener, new PdfPrint(PrintType.COOKBOOK), true);
		page.openEditor(input, EDITOR_ID);
		Host.cookbook = input;
		return input;
	}
}
