/*
 * go() writes each listed file as one entry, named by its last path element, into a new or
 * replaced zip at the set level. _ok turns true only after every entry is written and the stream
 * is closed. Any I/O error reaches the caller and leaves _ok false.
 */
package com.prinodex.share;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files into one zip, each under its own name, at a compression level 0 to 9.
 */
public class Zwrite {

	final String _zip;
	final String[] _files;
	final int _level;
	boolean _ok;

	public Zwrite(String zip, String[] files, int level) {
		_zip = zip;
		_files = files;
		_level = level;
	}

	public void go() throws IOException {
		_ok = false;
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(_zip))) {
			out.setLevel(_level);
			for (String f : _files) {
				File file = new File(f);
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
		_ok = true;
	}

	public boolean wasSuccessful() {return _ok;}
}
