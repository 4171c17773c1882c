// Stand-in for the commercial edtFTPj FTPS client: explicit (AUTH TLS), implicit and PROT P over JSSE.
package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPControlSocket;
import com.enterprisedt.net.ftp.FTPDataSocket;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPMessageListener;
import com.enterprisedt.net.ftp.FTPPassiveDataSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

public class SSLFTPClient extends FTPClient {

	private boolean implicit, validate;

	public void setImplicitFTPS(boolean implicit) {
		this.implicit = implicit;
	}

	public void setValidateServer(boolean validate) {
		this.validate = validate;
	}

	/** Opens the control connection (TLS from the first byte if implicit). */
	public void connect() throws IOException, FTPException {
		Tls tls = new Tls(validate, remoteHost != null ? remoteHost : remoteAddr.getHostAddress(), controlPort);
		Socket s = new Socket(remoteAddr, controlPort);
		if (implicit) {
			s.setSoTimeout(timeout);
			s = tls.open(s);
		}
		initialize(new Ctl(remoteAddr, s, timeout, controlEncoding, messageListener, tls));
	}

	/** AUTH mech, then TLS on the control connection. */
	public void auth(String mech) throws IOException, FTPException {
		checkConnection(true);
		Ctl c = (Ctl) control;
		lastValidReply = c.validateReply(c.sendCommand("AUTH " + mech), "234");
		c.upgrade();
	}

	/** PBSZ 0 and PROT level; with 'P' every data connection is TLS. */
	public void auth(char level) throws IOException, FTPException {
		checkConnection(true);
		Ctl c = (Ctl) control;
		lastValidReply = c.validateReply(c.sendCommand("PBSZ 0"), "200");
		lastValidReply = c.validateReply(c.sendCommand("PROT " + level), "200");
		c.prot = level == 'P';
	}

	static class Ctl extends FTPControlSocket {
		final Tls tls;
		boolean prot;

		Ctl(InetAddress a, Socket s, int timeout, String enc, FTPMessageListener l, Tls tls) throws IOException, FTPException {
			super(a, s, timeout, enc, l);
			this.tls = tls;
		}

		void upgrade() throws IOException, FTPException {
			controlSock = tls.open(controlSock);
			initStreams();
		}

		protected FTPDataSocket newPassiveDataSocket(String host, int port) throws IOException {
			if (!prot)
				return super.newPassiveDataSocket(host, port);
			final int cport = tls.port;
			// reports the control port so that JSSE resumes the control session (servers may demand it)
			Socket s = new Socket(host, port) {
				public int getPort() {
					return cport;
				}
			};
			return new FTPPassiveDataSocket(tls.wrap(s)) {
				boolean done;

				SSLSocket shake() throws IOException {
					if (!done)
						((SSLSocket) sock).startHandshake();
					done = true;
					return (SSLSocket) sock;
				}

				public OutputStream getOutputStream() throws IOException {
					return shake().getOutputStream();
				}

				public InputStream getInputStream() throws IOException {
					return shake().getInputStream();
				}
			};
		}
	}

	/** JSSE context of one connection; as trust manager it records the server chain and, if validating, asks the JVM default one. */
	static class Tls extends X509ExtendedTrustManager {
		interface Check {
			void run() throws CertificateException;
		}

		final String host;
		final int port;
		X509ExtendedTrustManager check;
		SSLContext ctx;
		X509Certificate[] chain;
		CertificateException refused;

		Tls(boolean validate, String host, int port) throws IOException {
			this.host = host;
			this.port = port;
			try {
				if (validate) {
					TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					f.init((KeyStore) null);
					for (TrustManager t : f.getTrustManagers())
						if (t instanceof X509ExtendedTrustManager)
							check = (X509ExtendedTrustManager) t;
				}
				ctx = SSLContext.getInstance("TLS");
				ctx.init(null, new TrustManager[] { this }, null);
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		SSLSocket wrap(Socket s) throws IOException {
			SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(s, host, port, true);
			if (check != null) {
				SSLParameters p = ssl.getSSLParameters();
				p.setEndpointIdentificationAlgorithm("HTTPS");
				ssl.setSSLParameters(p);
			}
			return ssl;
		}

		SSLSocket open(Socket s) throws IOException, FTPException {
			SSLSocket ssl = wrap(s);
			try {
				ssl.startHandshake();
				return ssl;
			} catch (SSLException e) {
				ssl.close();
				if (refused == null)
					throw e;
				SSLFTPCertificateException x = new SSLFTPCertificateException("Server certificate refused: " + refused.getMessage(), chain);
				x.initCause(e);
				throw x;
			}
		}

		private void verify(X509Certificate[] c, Check k) throws CertificateException {
			chain = c;
			try {
				if (check != null)
					k.run();
			} catch (CertificateException e) {
				refused = e;
				throw e;
			}
		}

		public void checkServerTrusted(X509Certificate[] c, String a) throws CertificateException {
			verify(c, () -> check.checkServerTrusted(c, a));
		}

		public void checkServerTrusted(X509Certificate[] c, String a, Socket s) throws CertificateException {
			verify(c, () -> check.checkServerTrusted(c, a, s));
		}

		public void checkServerTrusted(X509Certificate[] c, String a, SSLEngine e) throws CertificateException {
			verify(c, () -> check.checkServerTrusted(c, a, e));
		}

		public void checkClientTrusted(X509Certificate[] c, String a) {
		}

		public void checkClientTrusted(X509Certificate[] c, String a, Socket s) {
		}

		public void checkClientTrusted(X509Certificate[] c, String a, SSLEngine e) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
