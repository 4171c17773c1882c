package com.prinodex.share;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** File copy. */
public class CP {

	/** Shows the error of a failed copy. */
	public static final int Warn = 1;

	/** Returns 0 on success. */
	public static int cp(String src, String dst, int flags) {
		try {
			Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		} catch (IOException e) {
			if ((flags & Warn) != 0)
				S.err(e.toString());
			return 1;
		}
	}
}
