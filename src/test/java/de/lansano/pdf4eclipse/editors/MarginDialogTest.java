/*
 * JUnit tests for the text and theme margin dialogs: opening them from the cookbook settings,
 * showing stored margins in spinners as value times 1000, storing them on OK and handing a new
 * PrintModel to the owning settings dialog, and refusing out-of-range values. Margin values and
 * their preference keys are reached reflectively through PrintModel getters named after each
 * margin. A SettingsDialogTest helper is reset before and after every test, and the field handed
 * records what the owner's setModel received.
 */
package de.lansano.pdf4eclipse.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dvo.cookn.fop.PrintModel;

import de.lansano.pdf4eclipse.tests.UI;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MarginDialogTest {

	/**
	 * Every margin name; "get" + name reads a value and "get" + name + "Pref" reads its preference
	 * key, and refuses checks that all these keys are left empty.
	 */
	static final String[] MARGINS = { "LeftMargin", "RightMargin", "TopMargin", "BottomMargin", "Top2Margin", "Top3Margin",
			"TextHeight", "ThemeLeftMargin", "ThemeRightMargin", "ThemeTopMargin", "ThemeBottomMargin", "ThemeTop2Margin",
			"ThemeTop3Margin" };

	final SettingsDialogTest settings = new SettingsDialogTest();
	/**
	 * Null means no model was handed over; stores and refuses set it to null before opening a
	 * dialog.
	 */
	PrintModel handed;

	/**
	 * The same method runs both before and after each test, so no test depends on what an earlier
	 * one left behind.
	 */
	@Before
	@After
	public void reset() {
		settings.reset();
	}

	static String get(PrintModel model, String name) throws Exception {
		// For example, get(model, "LeftMarginPref") calls getLeftMarginPref(); a missing getter
		// throws NoSuchMethodException and a non-String result fails the cast.
		return (String) PrintModel.class.getMethod("get" + name).invoke(model);
	}

	static Spinner spinner(Shell shell, String label) {
		return (Spinner) UI.next(shell, label);
	}

	/** A margin dialog on a settings dialog that records the model handed to it. */
	Shell open(boolean theme, String format, double width) {
		Shell parent = SettingsDialogTest.page().getWorkbenchWindow().getShell();
		// Overriding setModel captures the model that OK hands over instead of passing it on.
		SettingsDialog owner = new SettingsDialog(parent, null) {
			public void setModel(PrintModel model) {
				handed = model;
			}
		};
		PrintModel model = new PrintModel(format, theme);
		if (theme)
			new ThemeMarginDialog(parent, format, model, width, owner).open();
		else
			new TextMarginDialog(parent, format, false, model, width, owner).open();
		// The title tells the two dialogs apart.
		return UI.shell(theme ? "Define Theme Margins" : "Define Text Margins");
	}

	@Test
	public void adjustTextMarginsFromTheCookbookSettings() throws Exception {
		UI.click(SettingsDialogTest.button(SettingsDialogTest.openCookbookSettings(), "Adjust Text Margins"));
		Shell shell = UI.shell("Define Text Margins");
		// 1000 shows a margin of 1.0; setting 1500 must store "1.5".
		assertEquals(1000, spinner(shell, "Left").getSelection());
		spinner(shell, "Left").setSelection(1500);
		UI.click(SettingsDialogTest.button(shell, "OK"));

		assertTrue(shell.isDisposed());
		// The key comes from a Full Page text model, the format the cookbook settings are expected
		// to start with.
		assertEquals("1.5", SettingsDialogTest.store().getString(new PrintModel("Full Page", false).getLeftMarginPref()));
	}

	@Test
	public void adjustThemeMarginsFromTheCookbookSettings() throws Exception {
		Shell settings = SettingsDialogTest.openCookbookSettings();
		SettingsDialogTest.choose(settings, SettingsDialog._3X5_CARD);
		UI.select(SettingsDialogTest.button(settings, "Print with theme attributes"), true);
		// Asserted only after choosing 3x5 Card and ticking theme attributes.
		assertTrue(SettingsDialogTest.button(settings, "Adjust Theme Margins").getEnabled());
		UI.click(SettingsDialogTest.button(settings, "Adjust Theme Margins"));
		Shell shell = UI.shell("Define Theme Margins");
		// 4000 shows 4.0; setting 5000 must store "5.0".
		assertEquals(4000, spinner(shell, "Card 2 Top").getSelection());
		spinner(shell, "Card 2 Top").setSelection(5000);
		UI.click(SettingsDialogTest.button(shell, "OK"));

		assertTrue(shell.isDisposed());
		assertEquals("5.0", SettingsDialogTest.store().getString(new PrintModel("3x5 Card", true).getThemeTop2MarginPref()));
	}

	/**
	 * Rows of label, margin, value: the value is stored under the margin's key, the dialog must
	 * show it; the keys are cleared, and OK must store it again and hand over a new model.
	 */
	void stores(boolean theme, String format, String... rows) throws Exception {
		PrintModel model = new PrintModel(format, theme);
		// Rows come in triples of label, margin and value, so a length not divisible by 3 runs
		// past the array end.
		for (int i = 0; i < rows.length; i += 3)
			SettingsDialogTest.store().setValue(get(model, rows[i + 1] + "Pref"), rows[i + 2]);
		handed = null;
		Shell shell = open(theme, format, 8.5);
		model.reset();
		for (int i = 0; i < rows.length; i += 3)
			assertEquals(format + " " + rows[i], (int) (Double.parseDouble(rows[i + 2]) * 1000), spinner(shell, rows[i]).getSelection());
		UI.click(SettingsDialogTest.button(shell, "OK"));

		assertTrue(shell.isDisposed());
		// OK also stores the format under the key "_paperformat".
		assertEquals(format, SettingsDialogTest.store().getString("_paperformat"));
		for (int i = 0; i < rows.length; i += 3)
			assertEquals(format + " " + rows[i], rows[i + 2], SettingsDialogTest.store().getString(get(model, rows[i + 1] + "Pref")));
		assertNotSame(model, handed);
		// Only the first row's margin is checked on the handed model, for example LeftMargin
		// "1.25".
		assertEquals(rows[2], get(handed, rows[1]));
	}

	@Test
	public void textMarginsShowAndStoreTheModelsMargins() throws Exception {
		// Each format has its own spinners: 3x5 Card has Height and three card tops, 4x6 Card two
		// card tops, and Full Page and Custom Size a top and a bottom.
		stores(false, "3x5 Card", "Left", "LeftMargin", "1.25", "Right", "RightMargin", "1.5", "Height", "TextHeight", "2.25",
				"Card 1 Top", "TopMargin", "0.75", "Card 2 Top", "Top2Margin", "3.5", "Card 3 Top", "Top3Margin", "4.75");
		stores(false, "4x6 Card", "Left", "LeftMargin", "1.25", "Right", "RightMargin", "1.5", "Height", "TextHeight", "2.25",
				"Card 1 Top", "TopMargin", "1.75", "Card 2 Top", "Top2Margin", "4.5");
		stores(false, "Full Page", "Left", "LeftMargin", "1.25", "Right", "RightMargin", "1.5", "Top", "TopMargin", "0.75",
				"Bottom", "BottomMargin", "1.75");
		stores(false, "Custom Size", "Left", "LeftMargin", "1.25", "Right", "RightMargin", "1.5", "Top", "TopMargin", "0.75",
				"Bottom", "BottomMargin", "1.75");
	}

	@Test
	public void themeMarginsShowAndStoreTheModelsMargins() throws Exception {
		// Theme dialogs for cards show no Height or Right spinner.
		stores(true, "3x5 Card", "Left", "ThemeLeftMargin", "1.25", "Card 1 Top", "ThemeTopMargin", "0.75", "Card 2 Top",
				"ThemeTop2Margin", "3.5", "Card 3 Top", "ThemeTop3Margin", "4.75");
		stores(true, "4x6 Card", "Left", "ThemeLeftMargin", "1.25", "Card 1 Top", "ThemeTopMargin", "1.75", "Card 2 Top",
				"ThemeTop2Margin", "4.5");
		stores(true, "Full Page", "Left", "ThemeLeftMargin", "1.25", "Right", "ThemeRightMargin", "1.5", "Top", "ThemeTopMargin",
				"0.75", "Bottom", "ThemeBottomMargin", "1.75");
		stores(true, "Custom Size", "Left", "ThemeLeftMargin", "1.25", "Right", "ThemeRightMargin", "1.5", "Top", "ThemeTopMargin",
				"0.75", "Bottom", "ThemeBottomMargin", "1.75");
	}

	/** OK with the value refused shows the message, keeps the dialog open; it stores and hands over nothing. */
	void refuses(boolean theme, String format, double width, String label, double value, String message) throws Exception {
		handed = null;
		Shell shell = open(theme, format, width);
		spinner(shell, label).setSelection((int) (value * 1000));
		// The OK click runs inside UI.message so the message it raises can be compared.
		assertEquals(format + " " + label, message, UI.message(() -> UI.click(SettingsDialogTest.button(shell, "OK"))));
		assertFalse(shell.isDisposed());
		// Cancel closes the dialog that the refused OK left open.
		UI.click(SettingsDialogTest.button(shell, "Cancel"));

		assertNull(handed);
		PrintModel model = new PrintModel(format, theme);
		String stored = SettingsDialogTest.store().getString("_paperformat");
		for (String margin : MARGINS)
			stored += SettingsDialogTest.store().getString(get(model, margin + "Pref"));
		// The concatenation is empty only if every one of these keys is empty, so any stored
		// margin or format fails this check.
		assertEquals("", stored);
	}

	static final String LEFT = "Left Margin exceeds paper width", RIGHT = "Right Margin exceeds paper width";

	@Test
	public void textMarginsOutOfRangeAreRefused() throws Exception {
		// 1 is below the Height range of 1.5 to 4 for a 3x5 Card.
		refuses(false, "3x5 Card", 8.5, "Height", 1, "Height should not be less than 1.5 and greater than 4.");
		refuses(false, "3x5 Card", 8.5, "Card 1 Top", 5.5, "Card 1 Top should not be less than .5 and greater than 5.");
		refuses(false, "3x5 Card", 8.5, "Card 2 Top", 2.5, "Card 2 Top should not be less than 3 and greater than 7.");
		refuses(false, "3x5 Card", 8.5, "Card 3 Top", 10.5, "Card 3 Top should not be less than 4 and greater than 10.");
		refuses(false, "3x5 Card", 8.5, "Left", 5, LEFT);
		refuses(false, "4x6 Card", 8.5, "Height", 6.5, "Height should not be less than 2 and greater than 6.");
		refuses(false, "4x6 Card", 8.5, "Card 1 Top", 0.5, "Card 1 Top should not be less than 1 and greater than 6.");
		// 3.5 is refused for a 4x6 Card 2 Top, with a message different from the simple range
		// messages.
		refuses(false, "4x6 Card", 8.5, "Card 2 Top", 3.5, "Card 2 Top should not be less than 9 and less than Card 1 Top + 2.");
		refuses(false, "4x6 Card", 8.5, "Left", 5.5, LEFT);
		refuses(false, "Full Page", 8.5, "Left", 6, LEFT);
		refuses(false, "Full Page", 8.5, "Right", 7, RIGHT);
		// With width 2.5, changing Right yields the Left message, and with width 3 changing Left
		// yields the Right message, so the message does not simply name the spinner that changed.
		refuses(false, "Custom Size", 2.5, "Right", 1, LEFT);
		refuses(false, "Custom Size", 3, "Left", 1.5, RIGHT);
	}

	@Test
	public void themeMarginsOutOfRangeAreRefused() throws Exception {
		// 0.4 is just under the .5 lower bound of Card 1 Top.
		refuses(true, "3x5 Card", 8.5, "Card 1 Top", 0.4, "Card 1 Top should not be less than .5 and greater than 5.");
		refuses(true, "3x5 Card", 8.5, "Card 2 Top", 7.5, "Card 2 Top should not be less than 3 and greater than 7.");
		refuses(true, "3x5 Card", 8.5, "Card 3 Top", 3.5, "Card 3 Top should not be less than 4 and greater than 10.");
		refuses(true, "3x5 Card", 8.5, "Left", 7, LEFT);
		refuses(true, "4x6 Card", 8.5, "Card 1 Top", 6.5, "Card 1 Top should not be less than 1 and greater than 6.");
		refuses(true, "4x6 Card", 8.5, "Card 2 Top", 9.5, "Card 2 Top should not be less than 9 and less than Card 1 Top + 2.");
		refuses(true, "4x6 Card", 8.5, "Left", 7, LEFT);
		refuses(true, "Full Page", 8.5, "Left", 6.5, LEFT);
		refuses(true, "Full Page", 8.5, "Right", 6.5, RIGHT);
		refuses(true, "Custom Size", 2.4, "Right", 0.5, LEFT);
		refuses(true, "Custom Size", 2.25, "Right", 0.25, RIGHT);
	}
}
