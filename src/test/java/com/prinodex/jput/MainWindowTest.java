package com.prinodex.jput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinodex.jput.SettingsDialog.Field;
import com.prinodex.share.S;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Refresh, the settings dialogs, exit and -test, from the main window or the start command. */
public class MainWindowTest {

	static void edt(Runnable r) throws Exception {SwingUtilities.invokeAndWait(r);}

	/** Runs the menu command cmd and returns the modal dialog it shows, left open. */
	static <T extends Window> T open(String cmd, Class<T> type) throws Exception {
		SwingUtilities.invokeLater(() -> JPutMainFrame._panel.actionPerformed(new ActionEvent(type, 0, cmd)));
		for (;; Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
	}

	static String ini(File work) throws Exception {return IniTest.read(new File(work, "fput.ini"));}

	/** A folder whose flash.dat is emptied leaves on Refresh, its stale selection with it; filled, it comes back. */
	@Test public void refreshDropsAndAddsFolders() throws Exception {
		File work = Work.start();
		JPutMainPanel panel = JPutMainFrame._panel;
		Files.write(new File(work, "pat1/flash.dat").toPath(), new byte[0]);
		edt(() -> panel._but[JPutMainPanel.BUT_REF].doClick());
		assertEquals(1, panel._table.getRowCount());
		assertEquals(Work.dir(work, "pat2"), panel._table.getValueAt(0, 0));
		assertEquals(0, panel._table.getSelectedRowCount());
		Files.write(new File(work, "pat1/flash.dat").toPath(), new byte[] {1});
		edt(() -> panel._but[JPutMainPanel.BUT_REF].doClick());
		assertEquals(Work.dir(work, "pat1"), panel._table.getValueAt(0, 0));
	}

	/** Settings: fput.ini shown; POP and proxy rules refuse OK and save nothing; Enter stores every field; Cancel saves nothing. */
	@Test public void settingsRefuseThenStore() throws Exception {
		File work = Work.start();
		String before = ini(work);
		SettingsDialog d = open("menu.settings", SettingsDialog.class);
		assertEquals("localhost", d.fieldMap.get(Field.Host).getText());
		assertEquals("secret", new String(d._pas2.getPassword()));
		edt(() -> {d._popEnable.setSelected(true); d._pas2.postActionEvent();});
		Work.until(5, () -> d.getMostRecentFocusOwner() == d.fieldMap.get(Field.PopHost));
		edt(() -> {d.fieldMap.get(Field.PopHost).setText("mail"); d._res.getOKButton().doClick();});
		Work.until(5, () -> d.getMostRecentFocusOwner() == d.fieldMap.get(Field.PopTo));
		edt(() -> {d.fieldMap.get(Field.PopTo).setText("to@x"); d._proxyFtp.setSelected(true);
			d._proxySocks.setSelected(true); d._res.getOKButton().doClick();});
		assertEquals(before, ini(work));
		edt(() -> {d._proxySocks.setSelected(false); d._explicit.setSelected(true); d._pas2.setText("pw12345");
			d.fieldMap.get(Field.Retry).setText("00:02:00"); d.fieldMap.get(Field.Retry).postActionEvent();});
		String pop = "E-mail notice is on: enter the POP host and the recipient";
		assertEquals(Arrays.asList(pop, pop, "The FTP proxy and the SOCKS proxy cannot both be on"), Work.messages);
		assertFalse(d.isShowing());
		String after = ini(work);
		for (String line : new String[] {"Pass=" + JPutMainFrame.upd("pw12345", -2), "PopEnable=1", "PopHost=mail",
				"PopTo=to@x", "ProxyFtp=1", "ProxySocks=0", "Retry=00:02:00", "Protocol=1"})
			assertTrue(line, after.contains(line + "\n"));
		SettingsDialog d2 = open("menu.settings", d.getClass());
		edt(() -> {d2.fieldMap.get(Field.Host).setText("x"); d2._res.getCancelButton().doClick();});
		assertEquals(after, ini(work));
	}

	/** MagicVortex settings: the item only when MagicVortex is installed; its dialog wants the recipient, then the folder, and saves both. */
	@Test public void magicVortexWantsBothFields() throws Exception {
		File work = Work.start();
		assertNull(S.menuGetMenu(JPutMainFrame._panel._menu, JPutMainPanel.MagicV));
		System.setProperty("magicvortex.installed", "true");
		try {
			JPutMainFrame.main(new String[0]);
			assertNotNull(S.menuGetMenu(JPutMainFrame._panel._menu, JPutMainPanel.MagicV));
			MagicVortex d = open(JPutMainPanel.MagicV, MagicVortex.class);
			assertEquals(new File(work.getParentFile(), "ftp").getPath(), d._dcDir.getText());
			edt(() -> d.ok());
			edt(() -> {d._popTo.setText("mv@x"); d._dcDir.setText(" "); d.ok();});
			assertEquals(Arrays.asList("Enter the e-mail recipient", "Enter the direct copy folder"), Work.messages);
			assertTrue(d.isShowing());
			edt(() -> {d._dcDir.setText("/tmp/mv"); d.ok();});
			assertTrue(ini(work).contains("DcDir=/tmp/mv\n") && ini(work).contains("PopTo=mv@x\n"));
		} finally {
			System.clearProperty("magicvortex.installed");
		}
	}

	/** Exit: the close box removes the temp ftp_ files, saves the window's place for the next start and ends; -test ends. */
	@Test public void exitSavesPlaceAndTestOnlyEnds() throws Exception {
		File work = Work.sample();
		assertEquals(0, run(work, MainWindowTest.class.getName()));
		assertFalse(new File(work, "tmp/jput/ftp_QRS00003.zip").exists());
		JPutMainFrame.main(new String[0]);
		assertEquals(new Rectangle(30, 40, 700, 500), S.getTopFrame().getBounds());
		assertEquals(0, run(work, JPutMainFrame.class.getName(), "-test"));
	}

	/** Runs the class main in work in a child JVM, as the README's start command does; its exit status. */
	static int run(File work, String... args) throws Exception {
		ProcessBuilder b = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "-Djava.io.tmpdir=" + work + "/tmp").directory(work).inheritIO();
		b.command().addAll(Arrays.asList(args));
		Process p = b.start();
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended);
		return p.exitValue();
	}

	/** The exit child: the program started, a temp zip made, the window moved, then its close box. */
	public static void main(String[] args) throws Exception {
		JPutMainFrame.main(args);
		Thread.sleep(1000); // a move before the window's first placement is back gets undone
		new File(S.tmpFname("ftp_QRS00003.zip")).createNewFile();
		edt(() -> {
			JFrame f = S.getTopFrame();
			f.setBounds(30, 40, 700, 500);
			f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		});
	}
}
