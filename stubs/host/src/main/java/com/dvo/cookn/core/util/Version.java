// Stand-in for the host's version check (com.dvo.cookn.core.util): the host played here is a
// version-11 host, unless a test says otherwise.
package com.dvo.cookn.core.util;

public class Version {

	public static boolean version11 = true;

	public static boolean isVersion11() {
		return version11;
	}
}
