package de.lansano.pdf4eclipse.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * These are the keys under which settings are saved, so renaming one loses values stored
	 * earlier.
	 */
	public static final String PSEUDO_CONTINUOUS_SCROLLING = "pseudoContinuousScrolling"; //$NON-NLS-1$

	public static final String PDF_RENDERER = "pdfRenderer"; //$NON-NLS-1$

}
