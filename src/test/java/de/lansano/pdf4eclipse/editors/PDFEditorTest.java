/*
 * Drives the PDF editor inside a running workbench. Each test builds a small PDF with PDFBox and
 * opens it through the workbench page. It then reads the outcome back from SWT widgets, rendered
 * pixels, the Outline view and the plugin's preferences. pdf() supplies documents with known
 * pages, bookmarks and links, and part() and settle() reach the editor's controls once pending UI
 * events have run. shot() and dark() turn a canvas into a count of dark pixels, so rendering is
 * checked without comparing whole images. The @After hook closes editors and restores the renderer
 * and scrolling settings, so no test's changes reach the next one.
 */
package de.lansano.pdf4eclipse.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dvo.cookn.fop.PdfPrint;
import com.dvo.cookn.fop.PrintType;

import de.lansano.pdf4eclipse.Activator;
import de.lansano.pdf4eclipse.example.Host;
import de.lansano.pdf4eclipse.model.IOutlineNode;
import de.lansano.pdf4eclipse.model.IPDFFile;
import de.lansano.pdf4eclipse.preferences.PreferenceConstants;
import de.lansano.pdf4eclipse.tests.UI;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.junit.After;
import org.junit.Test;

public class PDFEditorTest {

	/**
	 * The URI link on page 1 points here, and the link test expects exactly this string in the
	 * listener's displayUrl call.
	 */
	static final String URL = "http://127.0.0.1/recipes";

	/**
	 * Runs after every test, so editors left open or a changed renderer or scrolling setting
	 * cannot affect the next test; false closes editors without a save prompt.
	 */
	@After
	public void reset() {
		page().closeAllEditors(false);
		store().setToDefault(PreferenceConstants.PDF_RENDERER);
		store().setToDefault(PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING);
	}

	/**
	 * These settings live in the plugin's own store, not the workbench-wide store the settings
	 * dialog tests use.
	 */
	static IPreferenceStore store() {
		return Activator.getDefault().getPreferenceStore();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * A letter-size PDF of a page per title, in large type. Bookmarks: the first title holding the second, then
	 * the others. Page 1 links to the last page at (72, 100, 272, 150) and to URL at (340, 100, 540, 150).
	 */
	static File pdf(String... titles) throws Exception {
		PDDocument document = new PDDocument();
		PDDocumentOutline outline = new PDDocumentOutline();
		document.getDocumentCatalog().setDocumentOutline(outline);
		// first stays the first title's bookmark for the whole loop; page ends as the last page
		// added, which the page link later targets.
		PDOutlineItem first = null;
		PDPage page = null;
		for (String title : titles) {
			page = new PDPage();
			document.addPage(page);
			PDPageContentStream content = new PDPageContentStream(document, page);
			content.beginText();
			// 72-point bold text gives enough dark pixels for the render checks, over 1000 on the
			// full canvas and over 500 at half size.
			content.setFont(PDType1Font.HELVETICA_BOLD, 72);
			content.moveTextPositionByAmount(72, 400);
			content.drawString(title);
			content.endText();
			content.close();
			PDOutlineItem item = new PDOutlineItem();
			item.setTitle(title);
			item.setDestination(page);
			// Only the second title goes under the first bookmark, and once that bookmark has a
			// child every later title goes to the top level; titles One, Two, Three give One(Two),
			// Three.
			if (first != null && first.getFirstChild() == null)
				first.appendChild(item);
			else
				outline.appendChild(item);
			// Assigned after the placement check, so the first title itself lands at the top
			// level.
			if (first == null)
				first = item;
		}
		PDPageFitDestination last = new PDPageFitDestination();
		last.setPage(page);
		PDAnnotationLink toPage = new PDAnnotationLink();
		toPage.setRectangle(rectangle(72));
		toPage.setDestination(last);
		PDActionURI uri = new PDActionURI();
		uri.setURI(URL);
		PDAnnotationLink toUrl = new PDAnnotationLink();
		toUrl.setRectangle(rectangle(340));
		toUrl.setAction(uri);
		((PDPage) document.getDocumentCatalog().getAllPages().get(0)).setAnnotations(Arrays.<PDAnnotation> asList(toPage, toUrl));
		// Each call writes a new temp file removed at JVM exit, so a test that rewrites its file
		// touches no other test's document.
		File file = File.createTempFile("pdfeditor", ".pdf");
		file.deleteOnExit();
		document.save(file.getPath());
		document.close();
		return file;
	}

	/**
	 * A 200 by 50 point box from x to x+200 and y 100 to 150, in PDF space where y grows upward; x
	 * 72 gives the page link and x 340 the URL link.
	 */
	static PDRectangle rectangle(float x) {
		PDRectangle rectangle = new PDRectangle();
		rectangle.setLowerLeftX(x);
		rectangle.setLowerLeftY(100);
		rectangle.setUpperRightX(x + 200);
		rectangle.setUpperRightY(150);
		return rectangle;
	}

	static PDFEditor open(File file) throws Exception {
		// The cast holds only if Host.EDITOR_ID names an editor of class PDFEditor.
		return (PDFEditor) page().openEditor(new SimplePDFEditorInput(EFS.getLocalFileSystem().fromLocalFile(file)), Host.EDITOR_ID);
	}

	/** Runs the event loop for the time given. */
	static void settle(long millis) throws InterruptedException {
		// Must run on the UI thread, where Display.getCurrent() is not null. It sleeps 10 ms when
		// no event waits so the loop does not spin, and it stops when the time is up even if
		// events remain.
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;)
			if (!display.readAndDispatch())
				Thread.sleep(10);
	}

	/** The active editor's controls, found by its page label (open one editor at a time). */
	static Composite part(String label) throws InterruptedException {
		// Lets layout and the first render finish before searching; the label's grandparent is
		// taken as the composite holding the canvas and the page buttons.
		settle(200);
		return UI.find(page().getWorkbenchWindow().getShell(), Label.class, label).getParent().getParent();
	}

	static ImageData shot(Canvas canvas) {
		// Captures what the canvas paints into an offscreen image of its current size; SWT images
		// and GCs are not garbage collected, so both are disposed here.
		Image image = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(image);
		canvas.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	/**
	 * Counts pixels whose red, green and blue sum is under 150: black (0,0,0) counts, mid grey
	 * (128,128,128) with sum 384 does not. Going through the palette makes the count work for both
	 * direct and indexed image data.
	 */
	static int dark(ImageData data) {
		int dark = 0;
		for (int y = 0; y < data.height; y++)
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				if (rgb.red + rgb.green + rgb.blue < 150)
					dark++;
			}
		return dark;
	}

	static ContentOutlinePage outline() throws Exception {
		// The cast assumes the active editor hands the Outline view a ContentOutlinePage.
		return (ContentOutlinePage) ((ContentOutline) page().showView(IPageLayout.ID_OUTLINE)).getCurrentPage();
	}

	@Test
	public void theHostsPrintPreviewAndAPlainPdfShowTheirPagesOneByOne() throws Exception {
		// The same three-page file goes through the host's cookbook preview first and then the
		// plain editor, and both must page the same way.
		File file = pdf("One", "Two", "Three");
		Host.openCookbook(page(), file);
		pageThrough();
		page().closeAllEditors(false);
		open(file);
		pageThrough();
	}

	static void pageThrough() throws Exception {
		Composite part = part("Page 1 / 3");
		Canvas canvas = UI.find(part, Canvas.class, null);
		Label label = UI.find(part, Label.class, "Page 1 / 3");
		ImageData first = shot(canvas);
		assertTrue(dark(first) > 1000);
		// Three clicks on > with only three pages: the label must stop at Page 3 / 3, so stepping
		// past the last page holds there.
		for (int i = 0; i < 3; i++)
			UI.click(UI.find(part, Button.class, ">"));
		assertEquals("Page 3 / 3", label.getText());
		ImageData third = shot(canvas);
		assertTrue(dark(third) > 1000);
		// The pages differ only in their title text, so different pixel data shows a new page was
		// drawn and not only a new label.
		assertFalse(Arrays.equals(first.data, third.data));
		UI.click(UI.find(part, Button.class, "<"));
		assertEquals("Page 2 / 3", label.getText());
	}

	@Test
	public void eachRendererSettingAndTheFallbackToJPedalWhereSunFails() throws Exception {
		File good = pdf("One", "Two", "Three");
		// The broken copy gets its startxref offset replaced by 5. ISO-8859-1 maps each byte to
		// one char and back, so the binary parts survive the round trip.
		File broken = pdf("One", "Two", "Three");
		String pdf = new String(Files.readAllBytes(broken.toPath()), StandardCharsets.ISO_8859_1);
		Files.write(broken.toPath(), pdf.replaceFirst("startxref\\s+\\d+", "startxref\n5").getBytes(StandardCharsets.ISO_8859_1));
		String opened = "";
		// Renderer 1 gives SunPDFFile and 2 gives JPedalPDFFile; 3 gives SunPDFFile on the good
		// file and JPedalPDFFile on the broken one, as the expected string spells out.
		for (Object[] setting : new Object[][] { { "1", good }, { "2", good }, { "3", good }, { "3", broken } }) {
			store().setValue(PreferenceConstants.PDF_RENDERER, (String) setting[0]);
			IPDFFile file = PDFEditor.open((File) setting[1]);
			opened += file.getClass().getSimpleName() + " " + file.getNumPages() + ", ";
			// Renders page 1 at 306 by 396, half the 612 by 792 letter page, so the threshold is
			// lower than in pageThrough.
			assertTrue(dark(PDFEditor.toImageData(file.getPage(1).getImage(306, 396))) > 500);
			file.close();
		}
		assertEquals("SunPDFFile 3, JPedalPDFFile 3, SunPDFFile 3, JPedalPDFFile 3, ", opened);
	}

	@Test
	public void continuousScrollingGoesOnPastBothEndsOfAPageAndStopsThereWhenOff() throws Exception {
		// With the setting on, one step past the bottom of page 1 goes to the top of page 2, and
		// one step back returns to page 1's bottom. With it off, steps past either end stay put,
		// giving 1@b 2@0 1@b 1@b 1@0.
		store().setValue(PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING, true);
		PDFEditor editor = open(pdf("One", "Two", "Three"));
		Canvas canvas = UI.find(part("Page 1 / 3"), Canvas.class, null);
		// 100000 is beyond any page height here, so the bar lands at its largest selection, which
		// becomes the bottom value.
		editor.scroll(100000);
		int bottom = canvas.getVerticalBar().getSelection();
		assertTrue(bottom > 0);
		String seen = editor.getPageNumber() + "@" + canvas.getVerticalBar().getSelection();
		editor.scroll(1);
		seen += " " + editor.getPageNumber() + "@" + canvas.getVerticalBar().getSelection();
		editor.scroll(-1);
		seen += " " + editor.getPageNumber() + "@" + canvas.getVerticalBar().getSelection();
		// The setting is switched on the already open editor, and the following steps show it
		// takes effect without reopening.
		store().setValue(PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING, false);
		editor.scroll(1);
		seen += " " + editor.getPageNumber() + "@" + canvas.getVerticalBar().getSelection();
		editor.scroll(-100000);
		editor.scroll(-1);
		seen += " " + editor.getPageNumber() + "@" + canvas.getVerticalBar().getSelection();
		assertEquals("1@" + bottom + " 2@0 1@" + bottom + " 1@" + bottom + " 1@0", seen);
	}

	@Test
	public void aLinkShowsItsPageOrHandsItsUrlToTheInputsListener() throws Exception {
		// A dynamic proxy records each RefreshListener call as its name plus arguments, which
		// shows that displayUrl is the only call.
		List<String> calls = new ArrayList<String>();
		RefreshListener listener = (RefreshListener) Proxy.newProxyInstance(RefreshListener.class.getClassLoader(),
				new Class<?>[] { RefreshListener.class }, (proxy, method, args) -> {
					calls.add(method.getName() + Arrays.toString(args));
					return null;
				});
		PDFEditor editor = (PDFEditor) page().openEditor(new PDFEditorInput(EFS.getLocalFileSystem().fromLocalFile(
				pdf("One", "Two", "Three")), listener, new PdfPrint(PrintType.COOKBOOK), false), Host.EDITOR_ID);
		// Maps PDF points to canvas pixels: the page is 612 points wide, so a 918-pixel canvas
		// gives a scale of 1.5. PDF y grows from the bottom of a 792-point page, so the links'
		// middle at y 125 is 667 points from the top.
		float scale = UI.find(part("Page 1 / 3"), Canvas.class, null).getClientArea().width / 612f;
		int y = Math.round((792 - 125) * scale);
		// x 300 falls between the link boxes (72–272 and 340–540), so this click must do nothing;
		// 440 hits the URL link and 172 hits the page link.
		editor.clickAt(Math.round(300 * scale), y);
		editor.clickAt(Math.round(440 * scale), y);
		assertEquals("[displayUrl[" + URL + "]]", calls.toString());
		assertEquals(1, editor.getPageNumber());
		editor.clickAt(Math.round(172 * scale), y);
		assertEquals(3, editor.getPageNumber());
	}

	@Test
	public void choosingABookmarkInTheOutlineShowsItsPage() throws Exception {
		// Repeated for renderers 1 and 2, so both file types must give the same tree and the same
		// page jumps.
		for (String renderer : new String[] { "1", "2" }) {
			store().setValue(PreferenceConstants.PDF_RENDERER, renderer);
			PDFEditor editor = open(pdf("One", "Two", "Three"));
			ContentOutlinePage outline = outline();
			Tree tree = (Tree) outline.getControl();
			assertEquals("One Three", tree.getItem(0).getText() + " " + tree.getItem(1).getText());
			IOutlineNode one = (IOutlineNode) tree.getItem(0).getData();
			String pages = "";
			// Selects Two, Three, then One; their pages 2, 3 and 1 give the expected "231".
			for (Object node : new Object[] { one.getChildren()[0], tree.getItem(1).getData(), one }) {
				outline.setSelection(new StructuredSelection(node));
				pages += editor.getPageNumber();
			}
			assertEquals(renderer, "Two", tree.getItem(0).getItem(0).getText());
			assertEquals(renderer, "231", pages);
			page().closeAllEditors(false);
		}
	}

	@Test
	public void theViewReloadsWhenTheHostRewritesItsPrint() throws Exception {
		// Shows page 3, overwrites the same file with a two-page print and asks the listener to
		// refresh. The editor must reload, fall back to page 2 of 2, and rebuild the outline from
		// the new bookmarks.
		File cookbook = pdf("One", "Two", "Three");
		PDFEditorInput input = Host.openCookbook(page(), cookbook);
		PDFEditor editor = (PDFEditor) page().getActiveEditor();
		Tree tree = (Tree) outline().getControl();
		editor.showPage(3);
		Files.copy(pdf("Four", "Five").toPath(), cookbook.toPath(), StandardCopyOption.REPLACE_EXISTING);
		input.getRefreshListener().refreshPrint();
		// Keeps the event loop running so the reload can finish before the checks.
		settle(1500);
		assertEquals(2, editor.getPDFFile().getNumPages());
		assertEquals(2, editor.getPageNumber());
		assertEquals("Four", tree.getItem(0).getText());
		assertNotNull(UI.find(page().getWorkbenchWindow().getShell(), Label.class, "Page 2 / 2"));
	}
}
