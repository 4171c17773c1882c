package com.prinodex.share;

/** Time spans. */
public class MTimeUtils {

	/** Seconds as "h:mm:ss". */
	public static String abs(int secs) {
		return String.format("%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
	}
}
