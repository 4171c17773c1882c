package com.prinodex.jput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.prinodex.share.Key;
import com.prinodex.share.Sect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

/** Link on selected rows with direct copy, the mail notice and MagicVortex. */
public class DirectCopyTest {

	/** Link with rows first..last selected; returns the dialog once its thread has ended. */
	static LinkDialog link(int first, int last) throws InterruptedException {
		JPutMainFrame._panel._table.setRowSelectionInterval(first, last);
		JPutMainFrame._panel.link(false);
		LinkDialog d = LinkDialog.current;
		Work.until(20, () -> {
			IFtpThread f = d == null ? null : d._ftp;
			return f == null || f.state() == 6;
		});
		return d;
	}

	static boolean linkEnabled() {return JPutMainFrame._panel._but[JPutMainPanel.BUT_LIN].isEnabled();}

	@After public void close() {
		if (LinkDialog.current != null)
			LinkDialog.current.cancel();
	}

	/** Zips into the default DcDir, pat.001 and Counter updated, then DcRunExe with its options. */
	@Test public void directCopyThenDcRunExe() throws Exception {
		File work = Work.start();
		String loc = work.getName(), dc = new File(work.getParentFile(), "ftp").getPath();
		Work.set("DcEnable", "1", "Location", loc, "DcRunExe", "touch", "DcRunExeOpts", Work.dir(work, "ran"));
		assertEquals(dc, IniForJPut.jputIniInstance._set.fieldValue("DcDir"));
		link(0, 1);
		Work.until(20, () -> new File(work, "ran").isFile());
		for (int i = 0; i < 2; i++) {
			File zip = new File(dc, loc + "0000" + i + ".zip");
			assertTrue(zip.getPath(), zip.delete());
			Sect ftp = new Key(Work.dir(work, "pat" + (i + 1) + "/pat.001")).getSection("FTP");
			assertEquals(i + " 1", ftp.fieldValue("Counter") + " " + ftp.fieldValue("Complete"));
		}
		assertEquals(2, IniForJPut.jputIniInstance._set.intValue("Counter"));
	}

	/** A DcDir that cannot be made: the error, and the dialog closes with the main buttons on again. */
	@Test public void dcDirThatCannotBeMadeClosesTheDialog() throws Exception {
		File work = Work.start();
		Work.set("DcEnable", "1", "DcDir", Work.dir(work, "qrs.ini/x"));
		link(0, 1);
		assertEquals("Cannot create the folder " + Work.dir(work, "qrs.ini/x"), Work.messages.get(0));
		assertNull(LinkDialog.current);
		assertTrue(linkEnabled());
	}

	/** A refused send is shown and logged; with PopHost put right, the notice for the next folder. */
	@Test public void mailNoticeAfterEachFolder() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		mail.start();
		try {
			File work = Work.start();
			Work.set("DcEnable", "1", "DcDir", Work.dir(work, "out"), "PopEnable", "1", "PopHost", "127.0.0.2",
				"PopFrom", "qrs@example.com", "PopTo", "doc@example.com");
			LinkDialog d = link(0, 0);
			assertTrue(Work.messages.toString(), Work.messages.get(0).contains("Couldn't connect to host, port: 127.0.0.2"));
			assertTrue(d._log.getText(), d._log.getText().contains("***Mail: "));
			d.ok();
			Work.set("PopHost", "localhost");
			d = link(1, 1);
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("QRS00001 Chest pain", got[0].getSubject());
			assertEquals("Patient name: Ben Jones\nID: 1002\nDate recorded: 12/02/2026", GreenMailUtil.getBody(got[0]).replace("\r", ""));
			assertTrue(d._log.getText(), d._log.getText().endsWith("Sending e-mail to doc@example.com ... sent\n"));
		} finally {
			mail.stop();
		}
	}

	/** MagicVortex installed, the copies go to MagicVortex with -to:PopTo, are listed, the dialog closes; else a plain copy. */
	@Test public void magicVortexSendsTheCopies() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(got, true));
		System.setProperty("magicvortex.installed", "true");
		try {
			File work = Work.start();
			String dir = Work.dir(work, "out"), files = dir + "/QRS00000.zip\n" + dir + "/QRS00001.zip";
			String call = "MagicVortex " + files.replace('\n', ' ') + "  -to:doc@example.com\n";
			Work.set("DcEnable", "1", "DcDir", dir, "MagicVortex", "1", "PopTo", "doc@example.com");
			link(0, 1);
			Work.until(20, DirectCopyTest::linkEnabled);
			assertNull(LinkDialog.current);
			assertEquals("Sent with MagicVortex:\n" + files, Work.messages.get(0));
			assertEquals(call, got.toString());
			System.clearProperty("magicvortex.installed");
			link(0, 1);
			assertTrue(new File(dir, "QRS00003.zip").isFile());
			assertEquals(call, got.toString());
		} finally {
			System.setOut(out);
			System.clearProperty("magicvortex.installed");
		}
	}
}
