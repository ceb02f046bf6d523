/*
 * Modal JFace dialog that asks for a credit card number and reports through open whether the user
 * submitted it. createDialogArea builds a single row with a label and a text field. buttonPressed
 * checks the field on Submit and records the outcome in returnCode, and open returns that value
 * instead of the JFace return code. Pressing Submit with an empty field shows a message box and
 * keeps the dialog open.
 */
package de.lansano.pdf4eclipse.zen;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PaymentDialog extends Dialog {

	private Shell shell;
	private Text txt_CCNumber = null;
	// 2 marks a dialog that was not submitted
	private int returnCode = 2;

	public PaymentDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.OK_ID, "Submit", true);

		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);

	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite cmp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		cmp.setLayout(layout);

		GridData gdData = new GridData(GridData.FILL_BOTH);
		gdData.widthHint = 200;

		Label label = new Label(cmp, SWT.WRAP);
		label.setText("Enter Credit Card Number");

		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;

		txt_CCNumber = new Text(cmp, SWT.BORDER);
		txt_CCNumber.setLayoutData(gdData);

		return cmp;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Kept so getShell and the validation message box have a parent; it stays null until JFace
		// configures the shell.
		shell = newShell;
		newShell.setText("Professionally Bound Cookbook");
	}

	@Override
	protected void buttonPressed(int buttonId) {

		switch (buttonId) {
		case IDialogConstants.OK_ID:
			// Only emptiness is checked, so any non-empty text, including spaces, is accepted.
			if (txt_CCNumber.getText() == null || txt_CCNumber.getText().isEmpty()) {
				MessageBox box = new MessageBox(shell);
				box.setText("Wait!");
				box.setMessage("Credit Card Number cannot be empty");
				box.open();
				return;
			}
			// Window.OK is 0, so open returns 0 only after a successful Submit.
			returnCode = Window.OK;
			close();
			break;

		default:
			// Cancel and any other button id land here; closing paths that bypass buttonPressed
			// leave the initial 2 in place.
			returnCode = 2;
			close();
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Centres the Submit and Cancel buttons across the full dialog width.
		gd.horizontalAlignment = SWT.CENTER;
		control.setLayoutData(gd);

		return control;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	public Shell getShell() {
		return shell;
	}

	@Override
	protected int getShellStyle() {
		return SWT.APPLICATION_MODAL | SWT.CENTER | SWT.BORDER | SWT.TITLE;
	}

	@Override
	public int open() {
		// Dialog blocks in open by default, so returnCode already holds the outcome when this line
		// returns.
		super.open();

		return returnCode;
	}
}
