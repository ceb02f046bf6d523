package de.lansano.pdf4eclipse.preferences;

import de.lansano.pdf4eclipse.Activator;
import de.lansano.pdf4eclipse.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class MainPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Uses the plug-in's own preference store, so values saved here are read back by any code that
	 * asks that store for the same keys.
	 */
	public MainPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.MainPreferencePage_Summary);
	}
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		// Saved as a boolean under PSEUDO_CONTINUOUS_SCROLLING.
		addField(new BooleanFieldEditor(
				PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING,
				Messages.MainPreferencePage_PseudoContScroll,
				getFieldEditorParent()));
		
		// The radio group shows one column inside a group box. The value saved is the second
		// string of the chosen row ("1", "2" or "3"), stored as text, so code reading PDF_RENDERER
		// must expect these strings.
		RadioGroupFieldEditor rge = new RadioGroupFieldEditor(
			PreferenceConstants.PDF_RENDERER,
			Messages.MainPreferencePage_pdfRenderer, 1,
			new String[][] { 
				{ Messages.MainPreferencePage_sunRenderer, "1" },
				{ Messages.MainPreferencePage_jpedalRenderer, "2" },
				{ Messages.MainPreferencePage_adaptive, "3" }
		}, getFieldEditorParent(), true);
		addField(rge);
	}
	/**
	 * Nothing to set up here, because the constructor already assigns the store.
	 */
	public void init(IWorkbench workbench) {
	}

}
