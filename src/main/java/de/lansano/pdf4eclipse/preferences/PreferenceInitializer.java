/*
 * Sets the plugin's default preferences: pseudo-continuous scrolling on and the PDF renderer
 * choice "3".
 */
package de.lansano.pdf4eclipse.preferences;

import de.lansano.pdf4eclipse.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// setDefault changes only the default value, so a value the user has stored still takes
		// precedence.
		store.setDefault(PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING, true);
		// The renderer choice is stored as the string "3", so readers must fetch it as a string.
		store.setDefault(PreferenceConstants.PDF_RENDERER, "3");
	}

}
