// Stand-in for the native layer: the dongle (a device) and the MagicVortex program (another program).
package com.prinodex.share;

/**
 * rgb() always answers that no dongle is there. MagicVortex counts as installed when the system
 * property magicvortex.installed is true; magicVortex() prints the call it stands for and returns 0.
 */
public class Nms {

	/** Fills {serial, customer code, registration bits, status}; status 1: no dongle. */
	public static void rgb(int[] rgb) {rgb[3] = 1;}

	public static boolean isMagicVortex() {return Boolean.getBoolean("magicvortex.installed");}

	public static int magicVortex(String args, int flags) {
		System.out.println("MagicVortex " + args);
		return 0;
	}
}
