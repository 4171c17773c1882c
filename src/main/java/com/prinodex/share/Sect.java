package com.prinodex.share;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * One [section] of a Key: its lines as read. Fields are "name = value" lines; a field id may carry
 * its default after '=' ("Retry = 00:01:00"). Names match without regard to case.
 */
public class Sect {

	public enum EFieldReturnBehavior {Normal, Fake}

	final String _name;
	final ArrayList<String> _lines = new ArrayList<String>();

	Sect(String name) {_name = name;}

	/** The name part of a field id: the text before '=', trimmed. */
	public static String name(String id) {
		int eq = id.indexOf('=');
		return (eq < 0 ? id : id.substring(0, eq)).trim();
	}

	/** The default part of a field id: the text after '=', trimmed, or null. */
	static String deflt(String id) {
		int eq = id.indexOf('=');
		return eq < 0 ? null : id.substring(eq + 1).trim();
	}

	int find(String id) {
		String name = name(id);
		for (int i = 0; i < _lines.size(); i++) {
			String line = _lines.get(i);
			if (!line.trim().startsWith(";") && line.indexOf('=') > 0 && name(line).equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/** The value, else the id's default; Fake gives "" where Normal gives null. */
	public String fieldValue(String id, EFieldReturnBehavior b) {
		int i = find(id);
		String v = i < 0 ? deflt(id) : deflt(_lines.get(i));
		return v == null && b == EFieldReturnBehavior.Fake ? "" : v;
	}
	public String fieldValue(String id) {return fieldValue(id, EFieldReturnBehavior.Normal);}

	public int intValue(String id, EFieldReturnBehavior b) {
		try {
			return Integer.parseInt(fieldValue(id, EFieldReturnBehavior.Fake));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public int intValue(String id) {return intValue(id, EFieldReturnBehavior.Normal);}

	public boolean booleanValue(String id, EFieldReturnBehavior b) {return intValue(id, b) != 0;}
	public boolean booleanValue(String id) {return intValue(id) != 0;}

	public void setField(String id, String value) {
		int i = find(id);
		if (i < 0) {
			int at = _lines.size();
			while (at > 0 && _lines.get(at - 1).trim().length() == 0)
				at--;
			_lines.add(at, name(id) + "=" + value);
		} else {
			String line = _lines.get(i);
			int eq = line.indexOf('=');
			_lines.set(i, line.substring(0, eq) + (line.startsWith(" ", eq + 1) ? "= " : "=") + value);
		}
	}
	public void setField(String id, int value) {setField(id, Integer.toString(value));}
	public void setField(String id, long value) {setField(id, Long.toString(value));}
	public void setField(String id, boolean value) {setField(id, value ? "1" : "0");}
	public void setField(String id, JTextField f) {
		if (f != null)
			setField(id, f.getText());
	}
	public void setField(String id, JCheckBox c) {
		if (c != null)
			setField(id, c.isSelected());
	}

	/** Drops blank lines: all of them, or only the trailing ones. */
	public void removeBlankLines(boolean all) {
		for (int i = _lines.size() - 1; i >= 0; i--)
			if (_lines.get(i).trim().length() == 0)
				_lines.remove(i);
			else if (!all)
				break;
	}

	/** The section's lines, trimmed, comments left out. */
	public String[] getLines() {
		ArrayList<String> l = new ArrayList<String>();
		for (String line : _lines)
			if (!line.trim().startsWith(";"))
				l.add(line.trim());
		return l.toArray(new String[l.size()]);
	}
}
