/*
 * Progress dialog with a fixed title and size and no cancel button, for long tasks the user cannot
 * stop from this dialog.
 */
package de.lansano.pdf4eclipse.zen;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class LongEventProgressMonitorDialog extends ProgressMonitorDialog {

	String title = "";

	public LongEventProgressMonitorDialog(Shell parent, String title) {
		super(parent);
		this.title = title;
	}

	@Override
	public int open() {
		// The shell exists only once super.open has created it, so the title and the 450x150 size
		// are applied afterwards.
		int result = super.open();
		getShell().setText(title);
		getShell().setSize(450, 150);
		return result;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	protected void createCancelButton(Composite parent) {
		// Creating nothing leaves the dialog without a Cancel button.
		return;
	}

}
