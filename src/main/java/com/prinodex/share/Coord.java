package com.prinodex.share;

import java.awt.Rectangle;

/**
 * A window's bounds kept as "x, y, width, height" in one field of a section; _faked when absent.
 */
public class Coord extends Rectangle {

	public boolean _faked = true;
	final Sect _sect;
	final String _field;

	public Coord(Sect sect, String field) {
		_sect = sect;
		_field = field;
		String[] v = sect.fieldValue(field, Sect.EFieldReturnBehavior.Fake).split(",");
		if (v.length == 4)
			try {
				setBounds(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
					Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()));
				_faked = false;
			} catch (NumberFormatException e) {
				S.debug(e.toString());
			}
	}

	/** Stores the top frame's bounds. */
	public void save() {
		if (S.getTopFrame() == null)
			return;
		setBounds(S.getTopFrame().getBounds());
		_sect.setField(_field, x + ", " + y + ", " + width + ", " + height);
	}
}
