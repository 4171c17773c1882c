/*
 * Holds process-wide state filled by the init calls. init0 records the working folder from
 * user.dir. init1 names the app, hands the ids and help keys to Symbol, and returns the "$app/"
 * locator. Paths starting with "$app/" are read as class-path resources under "/<app>/", and any
 * other path as a file. Message boxes are owned by the frame given to setTopFrame, a text starting
 * with '$' is shown as that symbol's text, and fatal shows its message, then ends the process.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Shared statics: the working and resource folders, texts, files and message boxes.
 */
public class S {

	/**
	 * The default name until init1 runs; it picks both the resource folder and the temp subfolder.
	 */
	static String _app = "jput";
	static String _dirWork;
	static JFrame _top;

	public static void init0(String[] argv) {_dirWork = System.getProperty("user.dir");}

	/** Loads the texts and help texts of app; returns its language folder. */
	public static String init1(String app, String ids, String help) {
		_app = app;
		// The ids file is Kfatal, so a missing one ends the program; the help file is KnoZip and
		// starts empty when absent.
		Symbol.load(new Key(getResourceLocator(ids), Key.KST.Kfatal), new Key(getResourceLocator(help), Key.KST.KnoZip));
		return getResourceLocator("");
	}

	public static String dirRes() {return "/";}
	public static String dirWork() {return _dirWork;}
	/** The suite's main ini in the working folder. */
	public static String iniFname() {return buildFileName(_dirWork, "qrs.ini");}
	public static String getResourceLocator(String name) {return "$app/" + name;}

	/** The program's own temp folder, made if missing. */
	public static String tmpDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), _app);
		// The mkdirs result is ignored, so a folder that already exists is simply reused.
		dir.mkdirs();
		return normalizePathSeparators(dir.getPath());
	}
	public static String tmpFname(String name) {return buildFileName(tmpDir(), name);}

	public static InputStream open(String path) throws IOException {
		if (!path.startsWith("$app/"))
			return new FileInputStream(path);
		// substring(4) keeps the slash: with app "jput", "$app/x.ini" opens the resource
		// "/jput/x.ini".
		InputStream in = S.class.getResourceAsStream("/" + _app + path.substring(4));
		if (in == null)
			throw new FileNotFoundException(path);
		return in;
	}

	public static String buildFileName(String dir, String name) {return normalizePathSeparators(dir + "/" + name);}
	public static String normalizePathSeparators(String path) {
		// Backslashes become slashes and runs of slashes collapse: "a\\b//c" gives "a/b/c"; null
		// passes through.
		return path == null ? null : path.replace('\\', '/').replaceAll("/{2,}", "/");
	}
	public static String fnameNormalize(String path) {return new File(path).toPath().normalize().toString();}

	public static boolean isBlank(String s) {return s == null || s.trim().length() == 0;}
	public static boolean isDir(String path) {return new File(path).isDirectory();}
	public static boolean mkdir(String path, boolean warn) {
		// mkdirs returns false for a folder that already exists, so the isDir check counts that as
		// success.
		boolean result = new File(path).mkdirs() || isDir(path);
		if (!result && warn)
			err(path);
		return result;
	}
	public static void rm(String path) {new File(path).delete();}
	public static boolean isFile(String path) {return new File(path).isFile();}
	/** Exists and is longer than n bytes. */
	public static boolean isFile(String dir, String name, long n) {
		File f = new File(dir, name);
		return f.isFile() && f.length() > n;
	}
	/** Exists and is not longer than n bytes. */
	public static boolean isFile0(String dir, String name, long n) {
		File f = new File(dir, name);
		return f.isFile() && f.length() <= n;
	}

	public static long getCRC(String fname) throws IOException {
		CRC32 crc = new CRC32();
		try (InputStream in = new FileInputStream(fname)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				crc.update(buf, 0, n);
		}
		return crc.getValue();
	}

	/** Runs exe with the blank separated opts; a blank exe runs nothing. */
	public static void exec(String exe, boolean wait, String opts) {
		if (isBlank(exe))
			return;
		ArrayList<String> cmd = new ArrayList<String>();
		cmd.add(exe);
		// Each whitespace-separated word becomes one argument: "-a  b" gives "-a" and "b".
		if (!isBlank(opts))
			cmd.addAll(Arrays.asList(opts.trim().split("\\s+")));
		try {
			// inheritIO makes the child print to this process's console; an error while starting
			// or waiting is shown in an error box.
			Process p = new ProcessBuilder(cmd).inheritIO().start();
			if (wait)
				p.waitFor();
		} catch (Exception e) {
			err(e.toString());
		}
	}

	public static String htoa(int v) {return Integer.toHexString(v).toUpperCase();}
	public static void debug(String msg) {System.err.println(msg);}

	/** "$Id" is the text of symbol Id. */
	static String text(String msg) {
		// "$Link.Done" shows the text of symbol Link.Done, and any other text, null included, is
		// shown as it is.
		return msg != null && msg.startsWith("$") ? Symbol.ensureSymbol(msg.substring(1)).getText() : msg;
	}
	public static void err(String msg) {
		JOptionPane.showMessageDialog(_top, text(msg), "Error", JOptionPane.ERROR_MESSAGE);
	}
	public static void ok(String msg) {
		JOptionPane.showMessageDialog(_top, text(msg), "", JOptionPane.INFORMATION_MESSAGE);
	}
	public static void fatal(String msg) {
		err(msg);
		// The message box is modal, so the exit only happens after the user dismisses it.
		System.exit(1);
	}
	public static void saveAndExit() {System.exit(0);}

	public static void setTopFrame(JFrame f) {_top = f;}
	public static JFrame getTopFrame() {return _top;}

	public static int w() {return Toolkit.getDefaultToolkit().getScreenSize().width;}
	public static int h() {return Toolkit.getDefaultToolkit().getScreenSize().height;}
	public static boolean isHiW() {return w() >= 1280;}

	public static void paintNow(JLabel label, String msg) {
		label.setText(msg);
		// Repaints at once, so the label updates even while the event thread is busy with long
		// work.
		label.paintImmediately(0, 0, label.getWidth(), label.getHeight());
	}

	/** The menu that holds the item with this action command, or null. */
	public static JMenu menuGetMenu(JMenuBar bar, String cmd) {
		// Returns the first menu that holds the command; the instanceof check skips separators.
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && cmd.equals(((JMenuItem)c).getActionCommand()))
					return bar.getMenu(i);
		return null;
	}

	/** Button text of id, its '&' mnemonic mark left out. */
	public static String ifAnd(String id) {return Symbol.ensureSymbol(id).getText().replace("&", "");}
	/**
	 * Gives null when the help file has no entry for the id.
	 */
	public static String help(String id) {return Symbol.ensureSymbol(id).getHelpText();}
}
