/*
 * Exercises the print settings dialog against the workbench preference store. Tests open it on the
 * host's cookbook preview or directly on an input whose listener is a recording proxy, work its
 * widgets, and press OK, Cancel, Restore Defaults or the link. They then compare stored keys and
 * the listener calls in order. values() joins a group of keys into one comma string, and enabled()
 * turns a row of controls into 1s and 0s. reset() runs before and after each test, so every test
 * starts from defaults and closed dialogs.
 */
package de.lansano.pdf4eclipse.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dvo.cookn.core.util.Version;
import com.dvo.cookn.fop.PdfPrint;
import com.dvo.cookn.fop.PrintModel;
import com.dvo.cookn.fop.PrintType;

import de.lansano.pdf4eclipse.example.Host;
import de.lansano.pdf4eclipse.example.HostRefreshListener;
import de.lansano.pdf4eclipse.tests.UI;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SettingsDialogTest {

	/**
	 * The keys the dialog writes, in three groups: title, header and body fonts; checkboxes; paper
	 * format, first card and the per-format sizes. okWritesEveryKeyAndReprints checks each group
	 * in this order.
	 */
	static final String[] FONTS = { "titlefontsize", "titlefamily", "titlefontstyle", "titlefontcolor", "titlefontweight",
			"headerfontsize", "headerfamily", "headerfontstyle", "headerfontcolor", "headerfontweight", "bodyfontsize",
			"bodyfamily", "bodyfontstyle", "bodyfontcolor", "bodyfontweight" };
	static final String[] BOXES = { "ings2cols", "showimg", "shownut", "reducespace", "printtheme", "printback",
			"multiplerecipes", "includeRecipeNamesInTableOfContents", "printbrand" };
	static final String[] SIZES = { "_paperformat", "startCard", "A4paperwidth", "A4paperheight", "Cpaperwidth",
			"Cpaperheight", "_3paperwidth", "_3paperheight", "_2paperwidth", "_2paperheight" };

	/**
	 * Listener calls of the current test in call order; JUnit makes a new instance per test, so
	 * each test starts with an empty list.
	 */
	final List<String> calls = new ArrayList<String>();

	/**
	 * Running before as well as after lets a test start clean even when an earlier one failed with
	 * a dialog still open. Shells are matched by title, the margin dialogs included.
	 */
	@Before
	@After
	public void reset() {
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
			if (Arrays.asList("Settings", "Define Text Margins", "Define Theme Margins").contains(shell.getText()))
				shell.dispose();
		page().closeAllEditors(false);
		for (String[] keys : new String[][] { FONTS, BOXES, SIZES })
			for (String key : keys)
				store().setToDefault(key);
		// Resets the PrintModel of each of the four paper formats too, which the store keys above
		// do not cover.
		for (String format : new String[] { SettingsDialog._3X5_CARD, SettingsDialog._4X6_CARD, SettingsDialog.A4, SettingsDialog.CUSTOM_SIZE })
			new PrintModel(format, false).reset();
	}

	/**
	 * The dialog's keys live in the workbench-wide store, not the plugin store used by the editor
	 * tests.
	 */
	static IPreferenceStore store() {
		return PlatformUI.getPreferenceStore();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Prefixes each value with a comma and cuts the first, so three keys give e.g. "Full
	 * Page,true,false". Called with no keys, substring(1) on the empty string throws.
	 */
	static String values(String... keys) {
		String values = "";
		for (String key : keys)
			values += "," + store().getString(key);
		return values.substring(1);
	}

	/** The host's cookbook print preview, on a PDF of one page; its settings dialog is open. */
	static Shell openCookbookSettings() throws Exception {
		File cookbook = File.createTempFile("cookbook", ".pdf");
		cookbook.deleteOnExit();
		PDDocument document = new PDDocument();
		PDPage page = new PDPage();
		document.addPage(page);
		PDPageContentStream content = new PDPageContentStream(document, page);
		// A filled square is enough content; only the preview and its Settings button matter here.
		content.fillRect(72, 72, 144, 144);
		content.close();
		document.save(cookbook.getPath());
		document.close();
		// The file the host prints to is marked for deletion at exit as well.
		new File(Host.openCookbook(page(), cookbook).getRefreshListener().getPrintedFileName()).deleteOnExit();
		UI.click(UI.find(page().getWorkbenchWindow().getShell(), Button.class, "Settings"));
		return UI.shell("Settings");
	}

	Shell open(PrintType type) {
		RefreshListener listener = (RefreshListener) Proxy.newProxyInstance(RefreshListener.class.getClassLoader(),
				new Class<?>[] { RefreshListener.class }, (proxy, method, args) -> {
					// args is null for methods without parameters, so refreshPrint is recorded as
					// its bare name.
					calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				});
		new SettingsDialog(page().getWorkbenchWindow().getShell(), new PDFEditorInput(
				EFS.getLocalFileSystem().fromLocalFile(new File("print.pdf")), listener, new PdfPrint(type), true)).open();
		return UI.shell("Settings");
	}

	static Button button(Shell shell, String text) {
		return UI.find(shell, Button.class, text);
	}

	static void choose(Shell shell, String format) {
		Combo combo = UI.find(shell, Combo.class, null);
		// Setting the combo text sends no selection event in SWT, so the dialog learns of the new
		// format through the click that follows.
		combo.setText(format);
		UI.click(combo);
	}

	static String enabled(Shell shell, String... controls) {
		String bits = "";
		for (String text : controls)
			bits += (text.equals("Width") ? UI.next(shell, text) : button(shell, text)).getEnabled() ? "1" : "0";
		return bits;
	}

	@Test
	public void settingsOfTheCookbookPreviewStoreTheKeysAndReprint() throws Exception {
		// Uses the host's own listener: its printed file name is cleared and the file's time set
		// back to 1000 ms. After OK, a renewed name and a newer modification time show the print
		// was redone.
		Shell shell = openCookbookSettings();
		HostRefreshListener host = (HostRefreshListener) ((PDFEditorInput) page().getActiveEditor().getEditorInput()).getRefreshListener();
		File print = new File(host.getPrintedFileName());
		host.setPrintedFileName(null);
		print.setLastModified(1000);

		UI.select(button(shell, "Print Images"), true);
		UI.click(button(shell, "OK"));

		assertTrue(shell.isDisposed());
		assertEquals("Full Page,true,false", values("_paperformat", "showimg", "ings2cols"));
		assertEquals(print.getPath(), host.getPrintedFileName());
		assertTrue(print.lastModified() > 1000);
		assertTrue(host.isBookFormat());
	}

	@Test
	public void printTypeDecidesFormatsAndEnablement() {
		// A stored 3x5 format is kept only by the types that show four formats; the others show
		// Full Page with two choices. The bit rows follow the control order in the call below, and
		// MENU and LIST disable all ten.
		store().setValue("_paperformat", SettingsDialog._3X5_CARD);
		String[][] rows = { { "COOKBOOK", "3x5 Card 4", "0100110111" }, { "CHAPTER", "3x5 Card 4", "0100100111" },
				{ "MENU", "Full Page 2", "0000000000" }, { "SHOPPING", "Full Page 2", "0000001000" },
				{ "LIST", "Full Page 2", "0000000000" } };
		for (String[] row : rows) {
			Shell shell = open(PrintType.valueOf(row[0]));
			Combo combo = UI.find(shell, Combo.class, null);
			assertEquals(row[0], row[1], combo.getText() + " " + combo.getItemCount());
			assertEquals(row[0], row[2], enabled(shell, "Ingredients in Two Columns", "Remove Excess", "Print Images",
					"Include Nutritional Info", "Multiple Recipes per Page", "Include Recipe Names in Table of Contents",
					"Print Brand Name", "Print on Back of Cards", "Print with theme attributes", "First Card"));
			UI.click(button(shell, "Cancel"));
		}
	}

	@Test
	public void paperFormatDecidesEnablement() {
		Shell shell = open(PrintType.COOKBOOK);
		// Theme attributes are ticked first because the Adjust Theme Margins bit is checked with
		// it on. In these rows only Custom Size enables Width, and only 3x5 Card enables Third
		// Card.
		UI.select(button(shell, "Print with theme attributes"), true);
		String[][] rows = { { "3x5 Card", "000001111110" }, { "4x6 Card", "111001111100" },
				{ "Full Page", "111110110000" }, { "Custom Size", "111110000001" } };
		for (String[] row : rows) {
			choose(shell, row[0]);
			assertEquals(row[0], row[1], enabled(shell, "Ingredients in Two Columns", "Print Images", "Include Nutritional Info",
					"Multiple Recipes per Page", "Include Recipe Names in Table of Contents", "Print on Back of Cards",
					"Print with theme attributes", "Adjust Theme Margins", "First Card", "Second Card", "Third Card", "Width"));
		}
	}

	@Test
	public void beforeVersion11TheDialogWorksWithoutThemeMargins() {
		// Version.version11 is static and shared by the whole run, so the finally block restores
		// it even when an assertion fails. Choosing A4 stores "Full Page".
		store().setValue("_paperformat", SettingsDialog.CUSTOM_SIZE);
		Version.version11 = false;
		try {
			Shell shell = open(PrintType.MENU);
			choose(shell, SettingsDialog.A4);
			assertFalse(button(shell, "Print with theme attributes").getVisible());
			UI.click(button(shell, "OK"));
			assertEquals("Full Page", values("_paperformat"));
		} finally {
			Version.version11 = true;
		}
	}

	@Test
	public void okWritesEveryKeyAndReprints() {
		// Defaults written on OK are Full Page, 8.5 by 11.0 in the A4 width and height slots, and
		// empty for the other formats. refreshPrint is the only call, with no setBookFormat for a
		// page format.
		Shell shell = open(PrintType.COOKBOOK);
		UI.select(button(shell, "Print Images"), true);
		UI.click(button(shell, "OK"));

		assertTrue(shell.isDisposed());
		assertEquals(Arrays.asList("refreshPrint"), calls);
		assertEquals("Full Page,,8.5,11.0,,,,,,", values(SIZES));
		assertEquals("20,Times New Roman,normal,#000000,normal,14,Times New Roman,normal,#000000,normal,"
				+ "10,Times New Roman,normal,#000000,normal", values(FONTS));
		assertEquals("false,true,false,false,false,false,false,false,false", values(BOXES));
	}

	@Test
	public void okOnACardFormatTurnsBookFormatOff() {
		Shell shell = open(PrintType.COOKBOOK);
		choose(shell, SettingsDialog._3X5_CARD);
		UI.select(button(shell, "First Card"), false);
		UI.select(button(shell, "Second Card"), true);
		UI.click(button(shell, "OK"));
		assertEquals(Arrays.asList("setBookFormat[false]", "refreshPrint"), calls);
		assertEquals("3x5 Card,2,,,,,8.5,11.0,,", values(SIZES));

		calls.clear();
		shell = open(PrintType.COOKBOOK);
		choose(shell, SettingsDialog._4X6_CARD);
		UI.click(button(shell, "OK"));
		assertEquals(Arrays.asList("setBookFormat[false]", "refreshPrint"), calls);
		assertEquals("4x6 Card,2,,,,,8.5,11.0,8.5,11.0", values(SIZES));
	}

	@Test
	public void cancelWritesNothing() {
		// Changes in the dialog, a format switch included, must leave every key at its reset value
		// and the listener untouched.
		Shell shell = open(PrintType.COOKBOOK);
		UI.select(button(shell, "Print Images"), true);
		choose(shell, SettingsDialog.CUSTOM_SIZE);
		UI.click(button(shell, "Cancel"));

		assertTrue(shell.isDisposed());
		assertEquals(0, calls.size());
		assertEquals("", values(SIZES).replace(",", "") + values(FONTS).replace(",", "") + values(BOXES).replace(",", ""));
	}

	@Test
	public void restoreDefaultsResetsTheDialogAndOkStoresIt() {
		PrintModel custom = new PrintModel(SettingsDialog.CUSTOM_SIZE, false);
		store().setValue("_paperformat", SettingsDialog.CUSTOM_SIZE);
		store().setValue("Cpaperwidth", "5.5");
		store().setValue("headerfontsize", "18");
		store().setValue("ings2cols", true);
		store().setValue(custom.getLeftMarginPref(), "2.0");
		Shell shell = open(PrintType.MENU);
		Spinner width = (Spinner) UI.next(shell, "Width");
		// The spinner holds inches times 1000: stored 5.5 shows as 5500, and the default 8.5 as
		// 8500.
		assertEquals(5500, width.getSelection());

		UI.click(button(shell, "Restore Defaults"));
		assertEquals("Full Page", UI.find(shell, Combo.class, null).getText());
		assertEquals(8500, width.getSelection());
		assertEquals("falsetrue", "" + button(shell, "Ingredients in Two Columns").getSelection()
				+ button(shell, "Print Brand Name").getSelection());
		assertEquals("Custom Size,18,true", values("_paperformat", "headerfontsize", "ings2cols"));
		// The custom model's left margin is already back to 1.0 before OK, unlike the store keys
		// above.
		assertEquals("1.0,8.5", custom.getLeftMargin() + "," + custom.getPaperWidth());

		UI.click(button(shell, "OK"));
		assertEquals("Full Page,8.5,14,false,true", values("_paperformat", "A4paperwidth", "headerfontsize", "ings2cols", "printbrand"));
	}

	@Test
	public void linkCallsDisplayUrlAndStoresNothing() {
		// Enter on the hyperlink closes the dialog and calls displayUrl only, so neither the
		// ticked Print Images nor the paper format is stored.
		Shell shell = open(PrintType.COOKBOOK);
		UI.select(button(shell, "Print Images"), true);
		Event enter = new Event();
		enter.character = SWT.CR;
		UI.find(shell, Hyperlink.class, null).notifyListeners(SWT.KeyDown, enter);

		assertTrue(shell.isDisposed());
		assertEquals(Arrays.asList("displayUrl[http://www.recipecards.example/decorative.php]"), calls);
		assertEquals("", values("showimg", "_paperformat").replace(",", ""));
	}
}
