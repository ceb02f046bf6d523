// Stand-in for the host's print model (com.dvo.cookn.fop): the paper size and the text and theme
// margins of one paper format, in inches as decimal strings, read from the workbench preference
// store under the format's keys and falling back to the format's defaults.
package com.dvo.cookn.fop;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * A key is the format's prefix followed by a name: "_3" for "3x5 Card", "_2" for "4x6 Card", "A4"
 * for "Full Page" and "C" for "Custom Size", as the settings dialog's paper size keys have them
 * ("_3paperwidth", "A4paperheight"). Any other format is taken as "Full Page". Cards are printed
 * on letter paper: top, top2 and top3 are the tops of the first, second and third card and
 * textheight the height of the text on a card. The theme flag does not change the keys.
 */
public class PrintModel {

	private static final List<String> FORMATS = Arrays.asList("3x5 Card", "4x6 Card", "Full Page", "Custom Size");
	private static final String[] PREFIXES = { "_3", "_2", "A4", "C" };
	private static final List<String> NAMES = Arrays.asList("leftmargin", "rightmargin", "topmargin", "bottommargin",
			"top2margin", "top3margin", "textheight", "themeleftmargin", "themerightmargin", "themetopmargin",
			"themebottommargin", "themetop2margin", "themetop3margin", "paperwidth", "paperheight");
	/**
	 * Per format, in the order of NAMES; "0" where the format has no such margin.
	 */
	private static final String[][] DEFAULTS = {
			{ "2.0", "2.0", "1.25", "0", "4.25", "7.25", "2.5", "1.75", "0", "1.0", "0", "4.0", "7.0", "8.5", "11" },
			{ "1.5", "1.5", "1.75", "0", "5.75", "0", "3.5", "1.25", "0", "1.5", "0", "5.5", "0", "8.5", "11" },
			{ "1.0", "1.0", "1.0", "1.0", "0", "0", "0", "0.5", "0.5", "0.5", "0.5", "0", "0", "8.5", "11" },
			{ "1.0", "1.0", "1.0", "1.0", "0", "0", "0", "0.5", "0.5", "0.5", "0.5", "0", "0", "8.5", "11" } };

	private final String prefix;
	private final String[] defaults;

	public PrintModel(String paperFormat, boolean theme) {
		int format = FORMATS.indexOf(paperFormat);
		if (format < 0) {
			format = FORMATS.indexOf("Full Page");
		}
		prefix = PREFIXES[format];
		defaults = DEFAULTS[format];
	}

	/**
	 * Removes every value stored for this format, so the getters give the defaults again.
	 */
	public void reset() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		for (String name : NAMES) {
			store.setToDefault(prefix + name);
		}
	}

	private String get(String name) {
		String value = PlatformUI.getPreferenceStore().getString(prefix + name);
		return value.isEmpty() ? defaults[NAMES.indexOf(name)] : value;
	}

	public String getPaperWidth() {
		return get("paperwidth");
	}

	public String getPaperHeight() {
		return get("paperheight");
	}

	public String getLeftMargin() {
		return get("leftmargin");
	}

	public String getLeftMarginPref() {
		return prefix + "leftmargin";
	}

	public String getRightMargin() {
		return get("rightmargin");
	}

	public String getRightMarginPref() {
		return prefix + "rightmargin";
	}

	public String getTopMargin() {
		return get("topmargin");
	}

	public String getTopMarginPref() {
		return prefix + "topmargin";
	}

	public String getBottomMargin() {
		return get("bottommargin");
	}

	public String getBottomMarginPref() {
		return prefix + "bottommargin";
	}

	public String getTop2Margin() {
		return get("top2margin");
	}

	public String getTop2MarginPref() {
		return prefix + "top2margin";
	}

	public String getTop3Margin() {
		return get("top3margin");
	}

	public String getTop3MarginPref() {
		return prefix + "top3margin";
	}

	public String getTextHeight() {
		return get("textheight");
	}

	public String getTextHeightPref() {
		return prefix + "textheight";
	}

	public String getThemeLeftMargin() {
		return get("themeleftmargin");
	}

	public String getThemeLeftMarginPref() {
		return prefix + "themeleftmargin";
	}

	public String getThemeRightMarginPref() {
		return prefix + "themerightmargin";
	}

	public String getThemeTopMargin() {
		return get("themetopmargin");
	}

	public String getThemeTopMarginPref() {
		return prefix + "themetopmargin";
	}

	public String getThemeRightMargin() {
		return get("themerightmargin");
	}

	public String getThemeBottomMargin() {
		return get("themebottommargin");
	}

	public String getThemeBottomMarginPref() {
		return prefix + "themebottommargin";
	}

	public String getThemeTop2Margin() {
		return get("themetop2margin");
	}

	public String getThemeTop2MarginPref() {
		return prefix + "themetop2margin";
	}

	public String getThemeTop3Margin() {
		return get("themetop3margin");
	}

	public String getThemeTop3MarginPref() {
		return prefix + "themetop3margin";
	}
}
