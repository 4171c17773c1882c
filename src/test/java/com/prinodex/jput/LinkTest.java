/*
 * Drives the upload path end to end against a local Apache FtpServer. Each test calls start on a
 * fresh sample, often with a server from serve, presses Link on the event thread through link, and
 * then polls with Work.until until the dialog's button reads Done or the log shows the expected
 * text. serve stores the server in server and its user's folder in home, so tests can check which
 * zips arrived. stop shuts the open dialog and the server after each test, and the FTPS test also
 * calls it between rounds.
 */
package com.prinodex.jput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinodex.share.Key;
import com.prinodex.share.Sect;

import java.awt.Frame;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;

/** Sending through LinkDialog and EDTFtpThread, as the Link buttons start them, to a local FTP server. */
public class LinkTest {

	File work, home;
	FtpServer server;
	JPutMainPanel panel;

	/**
	 * Both steps run on the event thread: the transfer thread is given its exit state before the
	 * dialog shuts down.
	 */
	@After public void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (LinkDialog.current != null) {
				LinkDialog.current._ftp.state(EDTFtpThread.StateExit_);
				LinkDialog.current.shutdown();
			}
		});
		// server stays null in tests that point the program at port 2121 without starting a
		// server.
		if (server != null)
			server.stop();
	}

	/** An FTP server on port (0: any) of localhost; ssl 0 none, 1 explicit, 2 implicit; rate 0: no upload limit. */
	FtpServer serve(int port, int ssl, int rate) throws Exception {
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port; port() reads the real one back.
		l.setPort(port);
		if (ssl > 0) {
			SslConfigurationFactory s = new SslConfigurationFactory();
			s.setKeystoreFile(keys("server.p12"));
			s.setKeystoreType("PKCS12");
			s.setKeystorePassword("secret");
			l.setSslConfiguration(s.createSslConfiguration());
			// With 2 the listener speaks TLS from the first byte (implicit FTPS); with 1 the
			// client must ask for it (explicit).
			l.setImplicitSsl(ssl == 2);
		}
		f.addListener("default", l.createListener());
		BaseUser u = new BaseUser();
		u.setName("user");
		u.setPassword("secret");
		// Each call makes a new temp folder, so home always refers to the latest server's files.
		u.setHomeDirectory((home = Files.createTempDirectory("home").toFile()).getPath());
		// rate is the upload limit in bytes per second; the stop test uses 1000000, so its 8 MB
		// file takes about 8 s.
		u.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(0, rate)));
		f.getUserManager().save(u);
		server = f.createServer();
		server.start();
		return server;
	}

	/** The server's key pair and a trust store holding its certificate, made once with keytool. */
	static File keys(String name) throws Exception {
		File dir = new File("target/keys"), p12 = new File(dir, "server.p12");
		// The files are made once under target/keys and reused; trust.p12 holds only the exported
		// server certificate.
		if (!p12.exists()) {
			dir.mkdirs();
			String kt = System.getProperty("java.home") + "/bin/keytool";
			run(kt, "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "secret");
			run(kt, "-exportcert", "-alias", "ftp", "-keystore", p12.getPath(), "-storepass", "secret", "-file", dir + "/server.crt");
			run(kt, "-importcert", "-noprompt", "-alias", "ftp", "-file", dir + "/server.crt", "-keystore", dir + "/trust.p12",
				"-storetype", "PKCS12", "-storepass", "secret");
		}
		return new File(dir, name);
	}

	/**
	 * Any nonzero keytool exit fails the test.
	 */
	static void run(String... cmd) throws Exception {assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());}

	/** Starts the program on a fresh sample sending to port, with both folders selected. */
	void start(int port) throws Exception {
		work = Work.start();
		panel = JPutMainFrame._panel;
		// Work.set changes the running program's settings, so the next link uses them.
		Work.set("Port", "" + port);
		// A two-second Retry keeps the retry test short.
		Work.set("Retry", "00:00:02");
		panel._table.selectAll();
	}

	void link(boolean delay) throws Exception {SwingUtilities.invokeAndWait(() -> panel.link(delay));}

	static String log() {return LinkDialog.current._log.getText();}

	boolean done() {return LinkDialog.current != null && LinkDialog.current._but.getText().equals("Done");}

	/** Both folders arrive zipped, with their [FTP] section; Counter, table and log follow. */
	@Test public void linkSendsEachSelectedFolderOverFtp() throws Exception {
		// The server takes a free port, and the program is told that port.
		start(port(serve(0, 0, 0)));
		link(false);
		Work.until(30, this::done);
		// QRS00001.zip comes from the second row (pat2); its pat.001 carries an [FTP] section with
		// Counter 1 and the CRC of its flash.dat.
		try (ZipFile zip = new ZipFile(new File(home, "QRS00001.zip"))) {
			File pat = new File(work, "x.001");
			Files.copy(zip.getInputStream(zip.getEntry("pat.001")), pat.toPath());
			Sect ftp = new Key(pat.getPath()).getSection("FTP");
			assertEquals("1", ftp.fieldValue("Counter"));
			assertEquals("" + com.prinodex.share.S.getCRC(work + "/pat2/flash.dat"), ftp.fieldValue("CRC"));
			assertEquals("AB", ftp.fieldValue("Initials"));
			assertTrue(zip.getEntry("flash.dat") != null);
		}
		assertTrue(new File(home, "QRS00000.zip").isFile());
		// Counter starts at 0 in the sample (zips QRS00000 and QRS00001), so two sends leave it at
		// 2.
		assertEquals(2, IniForJPut.jputIniInstance._set.intValue(IniForJPut.fieldList[IniForJPut.Counter]));
		assertEquals("1", new Key(work + "/pat1/pat.001").getSection("FTP").fieldValue("Complete"));
		assertFalse(((String)panel._table.getValueAt(0, 5)).isEmpty());
		// _xfer reports one more line than the two folders sent.
		assertEquals(2, panel._xfer.getLineCount() - 1);
		assertEquals(0, panel._table.getSelectedRowCount());
	}

	/** Link with no row selected only shows the error. */
	@Test public void linkWithoutSelectionShowsTheError() throws Exception {
		// No server listens on 2121, so only the missing selection can produce the message.
		start(2121);
		panel._table.clearSelection();
		link(false);
		assertEquals("No patient folder selected", Work.messages.get(0));
		assertEquals(null, LinkDialog.current);
	}

	/**
	 * The cast reaches the listener, which knows the port actually bound when 0 was asked.
	 */
	static int port(FtpServer s) {return ((org.apache.ftpserver.impl.DefaultFtpServer)s).getListener("default").getPort();}

	/** Protocols: an untrusted server certificate is refused; explicit and implicit FTPS with a trusted one send. */
	@Test public void ftpsChecksTheServerCertificate() throws Exception {
		start(port(serve(0, 1, 0)));
		Work.set("Protocol", "1");
		link(false);
		// The trust store is not set yet, so the self-signed certificate is refused.
		Work.until(30, () -> log().contains("Certificate not valid"));
		// These system properties act for the whole JVM, so the later rounds trust the
		// certificate.
		System.setProperty("javax.net.ssl.trustStore", keys("trust.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		try {
			for (int protocol = 1; protocol <= 2; protocol++) {
				// The previous dialog and server are ended before a new server and program start
				// on another free port.
				stop();
				start(port(serve(0, protocol, 0)));
				Work.set("Protocol", "" + protocol);
				link(false);
				Work.until(30, this::done);
				assertTrue(new File(home, "QRS00001.zip").isFile());
			}
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
		}
	}

	/** Proxy: the SOCKS setting reaches the connection's system properties. */
	@Test public void socksProxyIsSetBeforeConnecting() throws Exception {
		start(2121);
		Work.set("ProxySocks", "1");
		Work.set("ProxyHost", "127.0.0.1");
		Work.set("ProxyPort", "1");
		try {
			link(false);
			// ProxyPort reaches socksProxyPort, and ftpProxySet is false because the FTP proxy is
			// off.
			assertEquals("1", System.getProperty("socksProxyPort"));
			assertEquals("false", System.getProperty("ftpProxySet"));
		} finally {
			System.clearProperty("socksProxyHost");
		}
	}

	/** With the server down the log shows the error and Retry counts down, then sends by itself. */
	@Test public void failedSendRetriesByItself() throws Exception {
		int port;
		// The socket is closed at once, so nothing listens on the port and the first send fails;
		// serve later uses the same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		start(port);
		link(false);
		Work.until(30, () -> LinkDialog.current._but.getText().equals("Retry") && log().contains("Cannot connect to the FTP server"));
		// The progress text counts the Retry wait down in h:mm:ss; with two seconds it reaches
		// 0:00:02 or less.
		Work.until(30, () -> LinkDialog.current._prog.getString().matches("0:00:0[0-2]"));
		// No click is needed: the next retry finds the server and sends.
		serve(port, 0, 0);
		Work.until(30, this::done);
	}

	/** Stop ends a running upload; Minimise iconifies the main window; Cancel when idle closes and enables. */
	@Test public void stopMinimiseAndCancel() throws Exception {
		start(port(serve(0, 0, 1000000)));
		// The bytes are random so that zipping cannot shrink them; at 1000000 bytes/s the upload
		// runs long enough for the Stop click.
		byte[] data = new byte[8000000];
		new Random(1).nextBytes(data);
		Files.write(new File(work, "pat1/flash.dat").toPath(), data);
		link(false);
		Work.until(30, () -> LinkDialog.current._prog.getValue() > 0);
		SwingUtilities.invokeAndWait(() -> LinkDialog.current._mini.doClick());
		// A parent that is not a Frame gives -1 and fails the check.
		assertEquals(Frame.ICONIFIED, JPutMainFrame._panel._parent instanceof Frame ? ((Frame)panel._parent).getState() : -1);
		// During a transfer this button stops it: the next read of the file being sent throws, and
		// TfBPS then shows "Stopped".
		SwingUtilities.invokeAndWait(() -> LinkDialog.current._but.doClick());
		Work.until(30, () -> LinkDialog.current._tf[LinkDialog.TfBPS].getText().equals("Stopped"));
		// The server's partial zip is shorter than the full temp copy under java.io.tmpdir/jput.
		assertFalse(new File(home, "QRS00000.zip").length() == new File(System.getProperty("java.io.tmpdir"), "jput/ftp_QRS00000.zip").length());
		assertFalse(panel._but[0].isEnabled());
		SwingUtilities.invokeAndWait(() -> LinkDialog.current.cancel());
		assertEquals(null, LinkDialog.current);
		assertTrue(panel._but[0].isEnabled());
	}

	/** A start time already past today waits until tomorrow's; one just ahead sends when it comes. */
	@Test public void linkDelayWaitsForTheStartTime() throws Exception {
		start(port(serve(0, 0, 0)));
		Calendar c = Calendar.getInstance();
		// One hour back, formatted by %tT as HH:MM:SS, so today's start time has passed.
		c.add(Calendar.HOUR_OF_DAY, -1);
		Work.set("Start", String.format("%tT", c));
		link(true);
		// The maximum is the wait in seconds, 24 h minus 1 h = 82800, with 2 s allowed for time
		// passing.
		assertEquals(23 * 3600, LinkDialog.current._prog.getMaximum(), 2);
		SwingUtilities.invokeAndWait(() -> LinkDialog.current.cancel());
		// Adding 3603 s to the point one hour back gives a start time 3 s from now.
		c.add(Calendar.SECOND, 3600 + 3);
		Work.set("Start", String.format("%tT", c));
		link(true);
		assertFalse(new File(home, "QRS00000.zip").exists());
		Work.until(30, this::done);
	}
}
