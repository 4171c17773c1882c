// Stand-in for the braju sprintf library: hands on to String.format.
package com.braju.format;

public class Format {

	public static String sprintf(String fmt, Parameters p) {
		return String.format(fmt, p.toArray());
	}
}
