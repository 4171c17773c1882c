package com.prinodex.share;

/**
 * A dialog's description file: "size = cols, rows" and one "id = type, x, y, w, h[, label]" line a
 * control, type being text, pass, check, radio, button, prog, scroll or label.
 */
public class UIDescription {

	final Sect _sect;

	public UIDescription(String locator) {_sect = new Key(locator, Key.KST.Kfatal).getSectionZero();}
}
