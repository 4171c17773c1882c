package com.prinodex.share;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Now as the recorder writes it. */
public class DT {

	/** {date "MM/dd/yyyy", time "HH:MM:SS"} */
	public static String[] dt() {
		Date now = new Date();
		return new String[]{new SimpleDateFormat("MM/dd/yyyy").format(now), new SimpleDateFormat("HH:mm:ss").format(now)};
	}
}
