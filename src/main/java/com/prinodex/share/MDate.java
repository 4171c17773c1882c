package com.prinodex.share;

/** Dates as the recorder and DT write them. */
public class MDate {

	/** "m/d/yyyy" to "yyyy-mm-dd"; any other text comes back as it is. */
	public static String sb2iso(String date) {
		String[] p = date.trim().split("/");
		if (p.length != 3 || !p[2].matches("\\d{4}") || !p[0].matches("\\d{1,2}") || !p[1].matches("\\d{1,2}"))
			return date;
		return p[2] + "-" + (p[0].length() < 2 ? "0" : "") + p[0] + "-" + (p[1].length() < 2 ? "0" : "") + p[1];
	}
}
