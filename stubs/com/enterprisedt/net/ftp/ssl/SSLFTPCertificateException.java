// Stand-in for the commercial edtFTPj exception thrown when the FTPS server certificate is refused.
package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.ftp.FTPException;

import java.security.cert.X509Certificate;

public class SSLFTPCertificateException extends FTPException {

	private final X509Certificate[] chain;

	public SSLFTPCertificateException(String msg, X509Certificate[] chain) {
		super(msg);
		this.chain = chain;
	}

	public void printCertificates() {
		if (chain == null)
			return;
		for (int i = 0; i < chain.length; i++)
			System.err.println("[" + i + "] subject: " + chain[i].getSubjectX500Principal() + "\n    issuer: " + chain[i].getIssuerX500Principal());
	}
}
