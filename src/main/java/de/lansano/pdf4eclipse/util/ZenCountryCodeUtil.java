/*
 * Loads country codes from a text file bundled with the plug-in into one static list, exposed
 * through a lazily created singleton. Loading runs in the static initializer when the class is
 * first used, so the list is already filled before getInstance returns. If the file is missing or
 * cannot be read, the list stays empty and no error is reported.
 */
package de.lansano.pdf4eclipse.util;

import de.lansano.pdf4eclipse.Activator;
import de.lansano.pdf4eclipse.zen.model.CountryCode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ZenCountryCodeUtil {
	
	private static ZenCountryCodeUtil INSTANCE;
	
	/**
	 * Shared by every caller and filled only once, at class load.
	 */
	private static final List<CountryCode> countryCodes = new ArrayList<CountryCode>();
	
	private ZenCountryCodeUtil() {
	}
	
	public static ZenCountryCodeUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ZenCountryCodeUtil();
		}
		return INSTANCE;
	}
	
	static {
		initialize(countryCodes);
	}
	
	private static void initialize(List<CountryCode> countrycodes) {
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		URL url = bundle.getEntry("resources/country_code.txt");
		
		if (url != null) {
			try {
				// FileLocator.toFileURL gives a real file path so FileUtils can read the entry
				// line by line.
				File f = new File(FileLocator.toFileURL(url).getPath());
				List<String> lines = FileUtils.readLines(f);
				// each line: two-letter code|three-letter code|name
				for (String line : lines) {
					// The pipe is bracketed because a bare | is regex alternation.
					// "DE|DEU|Germany" splits into three parts and is kept, while a blank line or
					// one with only two fields is skipped.
					String[] value = line.split("[|]");
					if (value.length == 3) {
						countryCodes.add(createCountryCode(value[0], value[1], value[2]));
					}
				}
			} catch (IOException e) {
			}
		}
	}
	
	private static CountryCode createCountryCode(String countryCode2, String countryCode3, String name) {
		CountryCode countryCode = new CountryCode();
		countryCode.setCode_2(countryCode2);
		countryCode.setCode_3(countryCode3);
		countryCode.setName(name);
		
		return countryCode;
	}

	/**
	 * Returns the live shared list, so a caller that changes it changes it for all callers.
	 */
	public List<CountryCode> getCountryCodes() {
		return countryCodes;
	}

}
