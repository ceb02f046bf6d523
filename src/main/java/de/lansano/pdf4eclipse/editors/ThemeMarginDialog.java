/*
 * Builds a modal SWT window of margin spinners for one paper format, fills it from the current
 * PrintModel, checks the entered values when OK is pressed, and stores them as preferences. open()
 * creates all widgets, then loadPrefs and setMargins copy the model's margin strings into the
 * spinners, scaled to thousandths. On OK, the nested listener validates the values for the format,
 * and reloadPdfWithPrefs divides the spinner values back down, writes them under keys the old
 * model names, builds a fresh PrintModel and hands it to the SettingsDialog passed in. For the two
 * card formats the right, top and bottom spinners are reused for card top offsets, so the same
 * field means different things per format.
 */
package de.lansano.pdf4eclipse.editors;

import com.dvo.cookn.core.support.PlatformSupport;
import com.dvo.cookn.fop.PrintModel;

import de.lansano.pdf4eclipse.util.PrintUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

/**
 * Extends the JFace Dialog but builds its own Shell in open(), using the parent shell as owner and
 * as the reference for centering.
 */
public class ThemeMarginDialog extends Dialog {

	private Shell        shell;

	/**
	 * Set to Dialog.OK at the start of open(); only the Cancel listener changes it, to -1.
	 */
	private int returnVal;

	/**
	 * Each spinner shows three decimal places, so a selection of 1250 reads as 1.250; with minimum
	 * 100 and maximum 20000 the visible range is 0.100 to 20.000 in steps of 0.100. For 3x5 and
	 * 4x6 cards rightSpinner holds Card 1 Top and topSpinner Card 2 Top; bottomSpinner holds Card
	 * 3 Top on 3x5 cards and is never created for 4x6 cards, so it stays null there.
	 */
	private Spinner topSpinner = null;
	private Spinner bottomSpinner = null;
	private Spinner leftSpinner = null;
	private Spinner rightSpinner = null;
	private Button                btnOk;
	private Button                btnCancel;

	/**
	 * Supplies both the starting margins and the preference key names; reloadPdfWithPrefs replaces
	 * it with a new model after saving.
	 */
	private PrintModel model = null;
	private String paperFormat = "";
	private SettingsDialog parent = null;
	/**
	 * Compared against left + right + 2 for Full Page and Custom Size, in the same units as the
	 * spinner values after dividing by 1000.
	 */
	private double paper_width;

	/**
	 * paperFormat must not be null, since open() and the other methods call equals on it. Formats
	 * other than the four literal names get the plain Left/Right/Top/Bottom rows but no margins
	 * loaded or saved.
	 */
	protected ThemeMarginDialog(Shell parentShell, String paperFormat, PrintModel printModel, double paper_width, SettingsDialog parent) {
		super(parentShell);
		this.paperFormat = paperFormat;
		this.model = printModel;
		this.paper_width = paper_width;
		this.parent = parent;
	}

	public boolean close() {
		return super.close();
	}

	/**
	 * Builds the widget tree, loads margins, sizes and centers the shell, and opens it; the value
	 * returned is whatever returnVal holds when shell.open() comes back.
	 */
	public int open() {
		this.returnVal = Dialog.OK;

		Shell parent = getParentShell();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText("Define Theme Margins");

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);

		shell.setLayout(new GridLayout());

		Composite parentCmp = new Composite(shell, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;

		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		parentCmp.setLayout(layout);

		// Two-column group: each row is a label followed by its spinner, in the order Left, then
		// the Right or Card 1 row, the Top or Card 2 row, and the Bottom or Card 3 row when
		// present.
		Group group = new Group(parentCmp, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		group.setLayout(layout);
		GridData gData = new GridData();
		gData.widthHint = 150;
		// 3x5 cards get the extra height because they show a fourth row, Card 3 Top; 4x6 cards
		// have only three rows.
		if(paperFormat.equals("3x5 Card")) {
			gData.heightHint = 160;
		}
		else {
			gData.heightHint = 135;
		}
		gData.horizontalIndent = 10;
		group.setLayoutData(gData);

		Label label = new Label(group, SWT.NONE);
		label.setText("Left");
		label.setLocation(10, 20);
		label.pack();

		leftSpinner = new Spinner(group, SWT.BORDER);
		gData = new GridData();
		// Mac spinners get a wider hint, 60 instead of 40; the same choice repeats for every
		// spinner below.
		if(PlatformSupport.isMac()) {
			gData.widthHint = 60;
		}
		else {
			gData.widthHint = 40;
		}
		leftSpinner.setLayoutData(gData);
		leftSpinner.setDigits(3);
		leftSpinner.setIncrement(100);
		leftSpinner.setLocation(60, 20);
		leftSpinner.setMinimum(100);
		leftSpinner.setMaximum(20000);
		leftSpinner.pack();

		// On card formats this row is Card 1 Top, and its spinner, rightSpinner, stores the first
		// card's top offset rather than a right margin.
		label = new Label(group, SWT.NONE);
		if(paperFormat.equals("3x5 Card")) {
			label.setText("Card 1 Top");
			label.setLocation(10, 95);
		}
		else if(paperFormat.equals("4x6 Card")) {
			label.setText("Card 1 Top");
			label.setLocation(10, 95);
		}
		else {
			label.setText("Right");
			label.setLocation(10, 95);
		}
		label.pack();

		rightSpinner = new Spinner(group, SWT.BORDER);
		gData = new GridData();
		if(PlatformSupport.isMac()) {
			gData.widthHint = 60;
		}
		else {
			gData.widthHint = 40;
		}
		rightSpinner.setLayoutData(gData);
		rightSpinner.setDigits(3);
		rightSpinner.setIncrement(100);
		if(paperFormat.equals("3x5 Card")) {
			label.setLocation(10, 95);
		}
		else if(paperFormat.equals("4x6 Card")) {
			label.setLocation(10, 95);
		}
		else {
			rightSpinner.setLocation(60, 45);
		}
		rightSpinner.setMinimum(100);
		rightSpinner.setMaximum(20000);
		rightSpinner.pack();

		// topSpinner becomes Card 2 Top on both card formats.
		label = new Label(group, SWT.NONE);

		if(paperFormat.equals("3x5 Card")) {
			label.setText("Card 2 Top");
			label.setLocation(10, 120);
		}
		else if(paperFormat.equals("4x6 Card")) {
			label.setText("Card 2 Top");
			label.setLocation(10, 70);
		}
		else {
			label.setText("Top");
			label.setLocation(10, 120);	
		}
		label.pack();

		topSpinner = new Spinner(group, SWT.BORDER);
		gData = new GridData();
		if(PlatformSupport.isMac()) {
			gData.widthHint = 60;
		}
		else {
			gData.widthHint = 40;
		}
		topSpinner.setLayoutData(gData);
		topSpinner.setDigits(3);
		topSpinner.setIncrement(100);
		if(paperFormat.equals("3x5 Card")) {
			label.setLocation(10, 120);
		}
		else if(paperFormat.equals("4x6 Card")) {
			label.setLocation(10, 120);
		}
		else {
			topSpinner.setLocation(60, 70);
		}
		topSpinner.setMinimum(100);
		topSpinner.setMaximum(20000);
		topSpinner.pack();

		// Skipped for 4x6 cards, which have two cards and so no third row; bottomSpinner stays
		// null and must not be read for that format.
		if(!paperFormat.equals("4x6 Card")) {
			label = new Label(group, SWT.NONE);
			label.setText("Bottom");
			if(paperFormat.equals("3x5 Card")) {
				label.setText("Card 3 Top");
				label.setLocation(10, 145);
			}
			else {
				label.setText("Bottom");
				label.setLocation(10, 95);	
			}
			label.pack();

			bottomSpinner = new Spinner(group, SWT.BORDER);
			gData = new GridData();
			if(PlatformSupport.isMac()) {
				gData.widthHint = 60;
			}
			else {
				gData.widthHint = 40;
			}
			bottomSpinner.setLayoutData(gData);
			bottomSpinner.setDigits(3);
			bottomSpinner.setIncrement(100);
			if(paperFormat.equals("3x5 Card")) {
				label.setLocation(10, 145);
			}
			else if(paperFormat.equals("4x6 Card")) {
				label.setLocation(10, 145);
			}
			else {
				bottomSpinner.setLocation(60, 95);
			}
			bottomSpinner.setMinimum(100);
			bottomSpinner.setMaximum(20000);
			bottomSpinner.pack();
		}

		Composite buttonComp = new Composite(parentCmp, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComp.setLayout(layout);
		// Spans both columns of parentCmp so the OK and Cancel pair sits centered on its own row
		// below the group.
		gData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);

		buttonComp.setLayoutData(gData);

		btnOk = new Button(buttonComp, SWT.PUSH);
		btnOk.setText("&OK");
		gData = new GridData();
		gData.widthHint = 60;
		btnOk.setLayoutData(gData);
		btnOk.addSelectionListener(new OkButtonSelectionListenerAdp());

		btnCancel = new Button(buttonComp, SWT.PUSH);
		btnCancel.setText("&Cancel");
		btnCancel.setLayoutData(gData);
		btnCancel.addSelectionListener(new CancelButtonSelectionListenerAdp());

		// The spinners must already exist here, since loadPrefs goes through setMargins, which
		// writes into them.
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		loadPrefs(store);
		if(paperFormat.equals("3x5 Card")) {
			shell.setSize(200, 280);
		}
		else {
			shell.setSize(200, 250);	
		}
		Rectangle shellBounds = parent.getBounds();
		Point dialogSize = shell.getSize();

		// Centers over the parent shell: a parent at x = 100 with width 800 and a 200-wide dialog
		// gives x = 100 + (800 - 200)/2 = 400, and likewise for y.
		shell.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x)/2,
				shellBounds.y + (shellBounds.height - dialogSize.y)/2);

		shell.open();

		return returnVal;
	}

	/**
	 * Converts spinner selections back to units by dividing by 1000 (1250 becomes 1.25) and stores
	 * them as strings. The paper format is stored for every format, but margins only for the four
	 * known names.
	 */
	public void reloadPdfWithPrefs() {

		IPreferenceStore store = PlatformUI.getPreferenceStore();
		store.putValue("_paperformat", paperFormat);
		double top = 0.0;
		double leftMargin = 0.0;
		double right = 0.0;
		double bottom = 0.0;
		double top2 = 0.0;
		double top3 = 0.0;
		// For 3x5 cards the Card 1 Top value from rightSpinner is saved as the theme top margin,
		// topSpinner as top 2 and bottomSpinner as top 3.
		if(paperFormat.equals("3x5 Card")) {
			top = rightSpinner.getSelection();
			// The zero test only skips dividing zero, which would give zero anyway.
			if(top != 0) {
				top = top/Math.pow(10, 3);
			}
			top2 = topSpinner.getSelection();
			if(top2 != 0) {
				top2 = top2/Math.pow(10, 3);
			}
			top3 = bottomSpinner.getSelection();
			if(top3 != 0) {
				top3 = top3/Math.pow(10, 3);
			}
			leftMargin = leftSpinner.getSelection();
			if(leftMargin != 0) {
				leftMargin = leftMargin/Math.pow(10, 3);
			}
			store.putValue(model.getThemeLeftMarginPref(), String.valueOf(leftMargin));
			store.putValue(model.getThemeTopMarginPref(), String.valueOf(top));
			store.putValue(model.getThemeTop2MarginPref(), String.valueOf(top2));
			store.putValue(model.getThemeTop3MarginPref(), String.valueOf(top3));
			// The SettingsDialog is handed the new model, and this dialog's model field now refers
			// to it too.
			model = new PrintModel(paperFormat, true);
			parent.setModel(model);
		}
		else if(paperFormat.equals("4x6 Card")) {
			top = rightSpinner.getSelection();
			if(top != 0) {
				top = top/Math.pow(10, 3);
			}
			top2 = topSpinner.getSelection();
			if(top2 != 0) {
				top2 = top2/Math.pow(10, 3);
			}
			leftMargin = leftSpinner.getSelection();
			if(leftMargin != 0) {
				leftMargin = leftMargin/Math.pow(10, 3);
			}
			// 4x6 cards store only the left margin and two top offsets; there is no third card
			// value.
			store.putValue(model.getThemeLeftMarginPref(), String.valueOf(leftMargin));
			store.putValue(model.getThemeTopMarginPref(), String.valueOf(top));
			store.putValue(model.getThemeTop2MarginPref(), String.valueOf(top2));
			model = new PrintModel(paperFormat, true);
			parent.setModel(model);
		}
		else if(paperFormat.equals("Full Page")) {
			top = topSpinner.getSelection();
			if(top != 0) {
				top = top/Math.pow(10, 3);
			}
			right = rightSpinner.getSelection();
			if(right != 0) {
				right = right/Math.pow(10, 3);
			}
			bottom = bottomSpinner.getSelection();
			if(bottom != 0) {
				bottom = bottom/Math.pow(10, 3);
			}
			leftMargin = leftSpinner.getSelection();
			if(leftMargin != 0) {
				leftMargin = leftMargin/Math.pow(10, 3);
			}
			// Full Page and Custom Size write the same four keys from the four plain margin
			// spinners.
			store.putValue(model.getThemeTopMarginPref(), String.valueOf(top));
			store.putValue(model.getThemeBottomMarginPref(), String.valueOf(bottom));
			store.putValue(model.getThemeRightMarginPref(), String.valueOf(right));
			store.putValue(model.getThemeLeftMarginPref(), String.valueOf(leftMargin));
			model = new PrintModel(paperFormat, true);
			parent.setModel(model);
		}
		else if(paperFormat.equals("Custom Size")) {
			top = topSpinner.getSelection();
			if(top != 0) {
				top = top/Math.pow(10, 3);
			}
			right = rightSpinner.getSelection();
			if(right != 0) {
				right = right/Math.pow(10, 3);
			}
			bottom = bottomSpinner.getSelection();
			if(bottom != 0) {
				bottom = bottom/Math.pow(10, 3);
			}
			leftMargin = leftSpinner.getSelection();
			if(leftMargin != 0) {
				leftMargin = leftMargin/Math.pow(10, 3);
			}
			store.putValue(model.getThemeTopMarginPref(), String.valueOf(top));
			store.putValue(model.getThemeBottomMarginPref(), String.valueOf(bottom));
			store.putValue(model.getThemeRightMarginPref(), String.valueOf(right));
			store.putValue(model.getThemeLeftMarginPref(), String.valueOf(leftMargin));
			model = new PrintModel(paperFormat, true);
			parent.setModel(model);
		}
	}

	// Spinners hold margins in thousandths (3 digits), so values are scaled by 10^3.
	private void setMargins() {
		// Double.parseDouble throws if a stored margin is null or not numeric, and the int cast
		// truncates, so "0.7505" becomes 750.
		if(paperFormat.equals("3x5 Card")) {
			leftSpinner.setSelection((int)(Double.parseDouble(model.getThemeLeftMargin())*Math.pow(10, 3)));
			// For cards the first card's top offset goes into rightSpinner, matching how
			// reloadPdfWithPrefs reads it back.
			rightSpinner.setSelection((int)(Double.parseDouble(model.getThemeTopMargin())*Math.pow(10, 3)));
			topSpinner.setSelection((int)(Double.parseDouble(model.getThemeTop2Margin())*Math.pow(10, 3)));
			bottomSpinner.setSelection((int)(Double.parseDouble(model.getThemeTop3Margin())*Math.pow(10, 3)));
		}
		else if(paperFormat.equals("4x6 Card")) {
			leftSpinner.setSelection((int)(Double.parseDouble(model.getThemeLeftMargin())*Math.pow(10, 3)));
			rightSpinner.setSelection((int)(Double.parseDouble(model.getThemeTopMargin())*Math.pow(10, 3)));
			topSpinner.setSelection((int)(Double.parseDouble(model.getThemeTop2Margin())*Math.pow(10, 3)));
		}
		else if(paperFormat.equals("Full Page")) {
			leftSpinner.setSelection((int)(Double.parseDouble(model.getThemeLeftMargin())*Math.pow(10, 3)));
			rightSpinner.setSelection((int)(Double.parseDouble(model.getThemeRightMargin())*Math.pow(10, 3)));
			topSpinner.setSelection((int)(Double.parseDouble(model.getThemeTopMargin())*Math.pow(10, 3)));
			bottomSpinner.setSelection((int)(Double.parseDouble(model.getThemeBottomMargin())*Math.pow(10, 3)));
		}
		else if(paperFormat.equals("Custom Size")) {
			leftSpinner.setSelection((int)(Double.parseDouble(model.getThemeLeftMargin())*Math.pow(10, 3)));
			rightSpinner.setSelection((int)(Double.parseDouble(model.getThemeRightMargin())*Math.pow(10, 3)));
			topSpinner.setSelection((int)(Double.parseDouble(model.getThemeTopMargin())*Math.pow(10, 3)));
			bottomSpinner.setSelection((int)(Double.parseDouble(model.getThemeBottomMargin())*Math.pow(10, 3)));
		}
	}

	class OkButtonSelectionListenerAdp extends SelectionAdapter {
		/**
		 * Each failed check shows a message and returns, leaving the dialog open with its values;
		 * only when every check for the format passes are the margins saved and the shell
		 * disposed.
		 */
		public void widgetSelected(SelectionEvent e) {

			if(paperFormat.equals("3x5 Card")) {

				double top1 = rightSpinner.getSelection();
				top1 = top1/Math.pow(10, 3);

				// Bounds are inclusive: 0.5 and 5.0 pass, 0.4 fails.
				if(top1 < .5 || top1 > 5) {
					PrintUtil.displayMessage(shell, "Invalid", "Card 1 Top should not be less than .5 and greater than 5.");
					return;
				}
				double top2 = topSpinner.getSelection();
				top2 = top2/Math.pow(10, 3);
				if(top2 < 3 || top2 > 7) {
					PrintUtil.displayMessage(shell, "Invalid", "Card 2 Top should not be less than 3 and greater than 7.");
					return;
				}
				double top3 = bottomSpinner.getSelection();
				top3 = top3/Math.pow(10, 3);
				if(top3 < 4 || top3 > 10) {
					PrintUtil.displayMessage(shell, "Invalid", "Card 3 Top should not be less than 4 and greater than 10.");
					return;
				}
				double leftMargin = leftSpinner.getSelection();
				leftMargin = leftMargin/Math.pow(10, 3);
				if(leftMargin > 6.5) {
					PrintUtil.displayMessage(shell, "Invalid", "Left Margin exceeds paper width");
					return;
				}
			}
			if(paperFormat.equals("4x6 Card")) {
				double top1 = rightSpinner.getSelection();
				top1 = top1/Math.pow(10, 3);
				if(top1 < 1 || top1 > 6) {
					PrintUtil.displayMessage(shell, "Invalid", "Card 1 Top should not be less than 1 and greater than 6.");
					return;
				}
				double top2 = topSpinner.getSelection();
				top2 = top2/Math.pow(10, 3);
				// Card 2 Top must be at least two units below Card 1 Top: with Card 1 at 2.0, Card
				// 2 may range from 4.0 to 9.0.
				if(top2 < top1 + 2 || top2 > 9) {
					PrintUtil.displayMessage(shell, "Invalid", "Card 2 Top should not be less than 9 and less than Card 1 Top + 2.");
					return;
				}
				double leftMargin = leftSpinner.getSelection();
				leftMargin = leftMargin/Math.pow(10, 3);
				if(leftMargin > 6.5) {
					PrintUtil.displayMessage(shell, "Invalid", "Left Margin exceeds paper width");
					return;
				}
			}

			// Left + right + 2 must fit in paper_width. For example, width 8.5 and right 1.0 allow
			// a left margin of at most 5.5. The first two checks apply only while the remaining
			// space is positive. The next two catch a negative remainder,
			// the last also left and right both at paper_width - 2, which leaves no remainder.
			if(paperFormat.equals("Full Page")||
					paperFormat.equals("Custom Size")) {
				double leftMargin = leftSpinner.getSelection();
				double right = rightSpinner.getSelection();
				leftMargin = leftMargin/Math.pow(10, 3);
				right = right/Math.pow(10, 3);
				if(leftMargin > paper_width - right - 2 && (paper_width - right - 2) > 0) {
					PrintUtil.displayMessage(shell, "Invalid", "Left Margin exceeds paper width");
					return;
				}
				if(right > paper_width - leftMargin - 2 && (paper_width - leftMargin - 2) > 0) {
					PrintUtil.displayMessage(shell, "Invalid", "Right Margin exceeds paper width");
					return;
				}		

				if((paper_width - right - 2) < 0) {
					PrintUtil.displayMessage(shell, "Invalid", "Left Margin exceeds paper width");
					return;
				}
				if((paper_width - leftMargin - 2) <= 0) {
					PrintUtil.displayMessage(shell, "Invalid", "Right Margin exceeds paper width");
					return;
				}

			}
			// Saving comes before dispose because reloadPdfWithPrefs reads the spinners, which are
			// gone once the shell is disposed.
			reloadPdfWithPrefs();
			shell.dispose();
		}
	}

	/**
	 * Closes without writing anything to the store or to the parent's model.
	 */
	class CancelButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			returnVal = -1;

			shell.dispose();
		}
	}

	/**
	 * The store argument is not read; margins come from the model through setMargins.
	 */
	private void loadPrefs(IPreferenceStore store) {

		setMargins();
	}
}
