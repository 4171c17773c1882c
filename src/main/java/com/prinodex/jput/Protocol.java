package com.prinodex.jput;

/**
 * The Protocol setting's values, by ordinal: plain FTP, explicit FTPS (AUTH TLS), implicit FTPS.
 */
public enum Protocol {
	PlainFTP, ExplicitFtp, ImplicitFtp;

	static Protocol find(int ordinal) {
		return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : PlainFTP;
	}
}
