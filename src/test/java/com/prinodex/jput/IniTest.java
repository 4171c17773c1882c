package com.prinodex.jput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinodex.share.Key;
import com.prinodex.share.S;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The ini rules the jobs rest on, through the program's own readers. */
public class IniTest {

	static String read(File f) throws Exception {return new String(Files.readAllBytes(f.toPath()));}

	/** fput.ini: names match without regard to case, missing fields get their defaults, booleans are 1 and 0. */
	@Test public void settingsGetDefaultsAndMatchAnyCase() throws Exception {
		File work = Work.sample();
		Files.write(Paths.get(work.getPath(), "fput.ini"), "[settings]\nhost = ftp.example\nPROXYFTP=1\nProxySocks=1\n".getBytes());
		S.init0(null);
		S.init1("jput", "ids.ini", "help.ini");
		IniForJPut ini = new IniForJPut(work.getPath());
		assertEquals("ftp.example", ini._set.fieldValue(IniForJPut.fieldList[IniForJPut.Host]));
		assertEquals(21, ini._set.intValue(IniForJPut.fieldList[IniForJPut.Port]));
		assertEquals("00:01:00", ini._set.fieldValue(IniForJPut.fieldList[IniForJPut.Retry]));
		// Proxy: both on at start is refused and both are cleared
		assertEquals("The FTP proxy and the SOCKS proxy cannot both be on", Work.messages.get(0));
		assertFalse(ini._set.booleanValue(IniForJPut.fieldList[IniForJPut.ProxyFtp]));
		ini._set.setField(IniForJPut.fieldList[IniForJPut.DcEnable], true);
		ini.write();
		String text = read(new File(work, "fput.ini"));
		assertTrue(text, text.contains("host = ftp.example\n") && text.contains("PROXYFTP=0\n") && text.contains("DcEnable=1\n")
			&& text.contains("Port=21\n") && text.indexOf("\nHost") < 0);
		Key key = new Key(work.getPath() + "/fput.ini");
		assertNull(key.getSection("FTP", Key.SST.AllowNullResult));
		assertEquals("1", key.getSection("SETTINGS").fieldValue("dcenable"));
	}

	/** pat.001's [FTP] section as LinkDialog writes it is what the table reads, dates in one format. */
	@Test public void tableReadsTheTransmittedDateOfAnyCase() throws Exception {
		File work = Work.sample();
		Files.write(Paths.get(work.getPath(), "pat1", "pat.001"),
			"PatientName=A\nDateRecorded=3/4/2026\n[FTP]\nComplete=1\nDate=12/03/2026\nTime=10:11\n".getBytes());
		JPutMainFrame.main(new String[0]);
		assertEquals("2026-03-04", JPutMainFrame._panel._patients.getValueAt(0, 3));
		assertEquals("2026-12-03 10:11", JPutMainFrame._panel._patients.getValueAt(0, 5));
		assertEquals("", JPutMainFrame._panel._patients.getValueAt(1, 5));
	}
}
