/*
 * Opens the plugin's main preference page in a non-blocking dialog, picks the renderer whose
 * stored value is "2", ticks pseudo-continuous scrolling, and presses OK to check that both reach
 * the plugin's store.
 */
package de.lansano.pdf4eclipse.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lansano.pdf4eclipse.Activator;
import de.lansano.pdf4eclipse.Messages;
import de.lansano.pdf4eclipse.tests.UI;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class MainPreferencePageTest {

	@Test
	public void okStoresTheChosenRendererAndScrollingInThePluginsStore() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The starting values are the opposite of what the dialog will set, so the passing checks
		// show OK wrote them.
		store.setValue(PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING, false);
		store.setValue(PreferenceConstants.PDF_RENDERER, "1");
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"de.lansano.pdf4eclipse.preferences.MainPreferencePage", null, null);
		// Without this, open() would block until the dialog closed and the test could not reach
		// its widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();

		UI.select(UI.find(shell, Button.class, Messages.MainPreferencePage_jpedalRenderer), true);
		UI.select(UI.find(shell, Button.class, Messages.MainPreferencePage_PseudoContScroll), true);
		UI.press(shell, IDialogConstants.OK_ID);

		assertTrue(shell.isDisposed());
		assertEquals("2", store.getString(PreferenceConstants.PDF_RENDERER));
		assertTrue(store.getBoolean(PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING));
	}
}
