package com.prinodex.share;

import java.io.IOException;
import java.util.zip.Deflater;

/** Packs a patient folder's files for sending. */
public class RemoteUtils {

	public static void zipIt(String patFn, String flashFn, String zipFn) throws IOException {
		new Zwrite(zipFn, new String[]{patFn, flashFn}, Deflater.DEFAULT_COMPRESSION).go();
	}
}
