/*
 * Holds the preference page's translated texts: the static initializer has NLS fill each public
 * static String field from the entry of the same name in the messages bundle.
 */
package de.lansano.pdf4eclipse;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.lansano.pdf4eclipse.messages"; //$NON-NLS-1$
	public static String MainPreferencePage_adaptive;
	public static String MainPreferencePage_jpedalRenderer;
	public static String MainPreferencePage_pdfRenderer;
	public static String MainPreferencePage_PseudoContScroll;
	public static String MainPreferencePage_sunRenderer;
	public static String MainPreferencePage_Summary;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are made; the texts are read through the static fields.
	 */
	private Messages() {
	}
}
