// Stand-in for the host's platform support (com.dvo.cookn.core.support): describes the machine
// it runs on from the Java system properties.
package com.dvo.cookn.core.support;

public class PlatformSupport {

	/**
	 * The agent sent with the host's web requests, e.g. "Java/17.0.15 (Linux 6.1.0; amd64)".
	 */
	public static String userAgent() {
		return "Java/" + System.getProperty("java.version") + " (" + System.getProperty("os.name") + " "
				+ System.getProperty("os.version") + "; " + System.getProperty("os.arch") + ")";
	}

	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}
}
