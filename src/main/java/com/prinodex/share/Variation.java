package com.prinodex.share;

/** The product variation the registration names. */
public class Variation {

	static int _variation;

	public static void setVariation(int v) {_variation = v;}
}
