package com.prinodex.share;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * An ini file: [Section] headers and name = value lines; section zero holds the lines before the
 * first header. "$app/x.ini" names the program's resource x.ini.
 */
public class Key {

	/** Kfatal: a missing file is fatal; KnoZip: a missing file starts empty. */
	public enum KST {Kfatal, KnoZip}

	public interface SST {
		int AllowNullResult = 1;
		int AddIfMissing = 2;
	}

	final String _path;
	final ArrayList<Sect> _sects = new ArrayList<Sect>();

	public Key(String dir, String name, KST kst) {this(S.buildFileName(dir, name), kst);}
	public Key(String path) {this(path, KST.Kfatal);}

	public Key(String path, KST kst) {
		_path = path;
		_sects.add(new Sect(null));
		InputStream in = null;
		try {
			in = S.open(path);
		} catch (IOException e) {
			if (kst == KST.Kfatal)
				S.fatal(e.toString());
		}
		if (in != null)
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"))) {
				for (String line; (line = r.readLine()) != null; ) {
					String t = line.trim();
					if (t.startsWith("[") && t.endsWith("]"))
						_sects.add(new Sect(t.substring(1, t.length() - 1).trim()));
					else
						_sects.get(_sects.size() - 1)._lines.add(line);
				}
			} catch (IOException e) {
				S.fatal(e.toString());
			}
	}

	public Sect getSectionZero() {return _sects.get(0);}

	public Sect getSection(String name) {return getSection(name, 0);}

	public Sect getSection(String name, int sst) {
		for (int i = 1; i < _sects.size(); i++)
			if (_sects.get(i)._name.equalsIgnoreCase(name))
				return _sects.get(i);
		if ((sst & SST.AddIfMissing) != 0) {
			Sect s = new Sect(name);
			_sects.add(s);
			return s;
		}
		if ((sst & SST.AllowNullResult) == 0)
			S.fatal(_path + ": [" + name + "]");
		return null;
	}

	/** Adds the section if missing, and each missing field with its default. */
	public Sect addSect(String name, String[] fields) {
		Sect s = getSection(name, SST.AddIfMissing);
		for (String id : fields)
			if (s.find(id) < 0)
				s.setField(id, Sect.deflt(id));
		return s;
	}

	public void write() {
		try (PrintWriter w = new PrintWriter(new File(_path), "ISO-8859-1")) {
			for (Sect s : _sects) {
				if (s._name != null)
					w.println("[" + s._name + "]");
				for (String line : s._lines)
					w.println(line);
			}
		} catch (IOException e) {
			S.err(e.toString());
		}
	}
}
