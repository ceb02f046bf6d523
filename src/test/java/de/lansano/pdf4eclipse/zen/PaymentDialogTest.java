/*
 * Opens PaymentDialog on the workbench shell through Fixture.work, which hands the open shell to
 * the action while open() blocks. The code open() returns is kept in code[0] for the assertions
 * made after the dialog closes.
 */
package de.lansano.pdf4eclipse.zen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.lansano.pdf4eclipse.tests.Fixture;
import de.lansano.pdf4eclipse.tests.UI;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class PaymentDialogTest {

	private final Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	private final int[] code = new int[1];

	private void open(Fixture.Action action) {
		Fixture.work("Professionally Bound Cookbook", action, () -> code[0] = new PaymentDialog(window).open());
	}

	@Test
	public void submitWantsACardNumber() {
		String[] empty = new String[1];
		open(shell -> {
			// Submitting with no card number shows a message box and must leave the dialog open.
			empty[0] = UI.message(() -> UI.press(shell, IDialogConstants.OK_ID));
			assertFalse(shell.isDisposed());
			((Text) UI.next(shell, "Enter Credit Card Number")).setText("4242424242424242");
			UI.press(shell, IDialogConstants.OK_ID);
		});
		assertEquals("Credit Card Number cannot be empty", empty[0]);
		assertEquals(Window.OK, code[0]);
	}

	@Test
	public void cancelReturnsTwo() {
		open(shell -> UI.press(shell, IDialogConstants.CANCEL_ID));
		// Cancel makes open() return 2, not Window.OK.
		assertEquals(2, code[0]);
	}
}
