package com.prinodex.jput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The file being uploaded: reports the bytes read so far to the link dialog, and ends the upload
 * with an IOException once a stop was asked (StateCancel_).
 */
public class NotifyingFileInputStream extends FileInputStream {

	final LinkDialog _par;
	int _sent;

	public NotifyingFileInputStream(LinkDialog par, File file) throws FileNotFoundException {
		super(file);
		_par = par;
	}

	@Override public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	@Override public int read(byte[] b, int off, int len) throws IOException {
		if (_par._ftp != null && _par._ftp.state() == EDTFtpThread.StateCancel_)
			throw new IOException("Stopped");
		int n = super.read(b, off, len);
		if (n > 0)
			_par.Progress(_sent += n);
		return n;
	}
}
