package com.prinodex.jput;

import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * A test's working folder: a copy of the sample with absolute folder paths in its main ini, its
 * own temp folder, and message boxes answered with their first option and kept in messages.
 */
class Work {

	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	static Timer answer;
	/** A box is answered a tick after it is seen: answered sooner, a box shown off the event thread may hang. */
	static Container seen;

	static File sample() throws IOException {
		Path dir = Files.createTempDirectory("work");
		try (Stream<Path> s = Files.walk(Paths.get("stubs/sample"))) {
			for (Path p : (Iterable<Path>)s::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(dir.resolve(Paths.get("stubs/sample").relativize(p)).getParent()).resolve(p.getFileName()));
		}
		Files.write(dir.resolve("qrs.ini"), ("[Current]\nPatDir=" + dir.resolve("pat2") + "\n[Dir]\n" + dir.resolve("pat1") + "\n"
			+ dir.resolve("pat2") + "\n" + dir.resolve("demo1") + "\n").getBytes());
		System.setProperty("user.dir", dir.toString());
		System.setProperty("java.io.tmpdir", dir.resolve("tmp").toString());
		messages.clear();
		if (answer == null) {
			answer = new Timer(100, e -> {
				for (Window w : Window.getWindows()) {
					Container c = w instanceof JDialog && w.isShowing() ? ((JDialog)w).getContentPane() : null; // one in its constructor has none yet
					if (c != null && !(c instanceof JOptionPane) && c.getComponentCount() > 0)
						c = (Container)c.getComponent(0);
					if (w.isShowing() && c instanceof JOptionPane && seen != (seen = c))
						continue;
					if (w.isShowing() && c instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane)c;
						messages.add(String.valueOf(pane.getMessage()));
						pane.setValue(pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]);
					}
				}
			});
			answer.start();
		}
		return dir.toFile();
	}

	/** A fresh sample, with the program started on it. */
	static File start() throws IOException {
		File work = sample();
		JPutMainFrame.main(new String[0]);
		return work;
	}

	/** Sets fput.ini fields of the running program: name, value, name, value ... */
	static void set(String... nameValue) {
		for (int i = 0; i < nameValue.length; i += 2)
			IniForJPut.jputIniInstance._set.setField(nameValue[i], nameValue[i + 1]);
	}

	/** Waits up to seconds for c; failing, shows the open link dialog's log. */
	static void until(int seconds, BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !c.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(LinkDialog.current == null ? "" : LinkDialog.current._log.getText(), c.getAsBoolean());
	}

	static String dir(File work, String name) {return new File(work, name).getPath();}
}
