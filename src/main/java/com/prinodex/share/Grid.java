package com.prinodex.share;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashMap;

/**
 * Places each component on a grid of cols x rows units that fills the container; a component is
 * added with " x, y, w, h" in units, or "+dx": dx to the right of the one added before, same size.
 * A component reaching past the grid's edge ends at it.
 */
public class Grid implements LayoutManager {

	static final int Unit = 10;	// pixels a unit at the preferred size

	final float _cols, _rows;
	final HashMap<Component, float[]> _at = new HashMap<Component, float[]>();
	float[] _last;

	public Grid(float cols, float rows) {
		_cols = cols;
		_rows = rows;
	}

	public void addLayoutComponent(String where, Component c) {
		float[] r;
		if (where.trim().startsWith("+")) {
			r = _last.clone();
			r[0] += Float.parseFloat(where.trim().substring(1));
		} else {
			String[] p = where.split(",");
			r = new float[4];
			for (int i = 0; i < 4; i++)
				r[i] = Float.parseFloat(p[i].trim());
		}
		_at.put(c, _last = r);
	}

	public void removeLayoutComponent(Component c) {_at.remove(c);}

	public Dimension preferredLayoutSize(Container p) {
		Insets in = p.getInsets();
		return new Dimension((int)(_cols * Unit) + in.left + in.right, (int)(_rows * Unit) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container p) {return preferredLayoutSize(p);}

	public void layoutContainer(Container p) {
		Insets in = p.getInsets();
		float cw = (p.getWidth() - in.left - in.right) / _cols, ch = (p.getHeight() - in.top - in.bottom) / _rows;
		for (Component c : p.getComponents()) {
			float[] r = _at.get(c);
			if (r != null)
				c.setBounds(in.left + Math.round(r[0] * cw), in.top + Math.round(r[1] * ch),
					Math.round(Math.min(r[2], _cols - r[0]) * cw), Math.round(Math.min(r[3], _rows - r[1]) * ch));
		}
	}
}
