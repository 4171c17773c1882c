/*
 * Reads each "id = …" line of a description's section zero, skipping ';' comments and lines
 * without '=', and makes one Swing control per line with its grid position. A "size" line sets the
 * grid's columns and rows, otherwise 40 by 20. Controls are kept under their lowercased ids for
 * lookup. Every placed component, text-box labels included, is kept with its position string, and
 * layoutAndFocus adds them to a panel under the Grid layout, then packs and centres the dialog.
 */
package com.prinodex.share;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The controls of a dialog made from its UIDescription, found by id without regard to case; the
 * radios of one dialog form one group. A text box's label stands to its left.
 */
public class Res {

	final JDialog _dlg;
	final Grid _grid;
	/**
	 * Controls by lowercased id, in description order; text-box labels are not in it.
	 */
	final LinkedHashMap<String, JComponent> _ctl = new LinkedHashMap<String, JComponent>();
	/**
	 * Every component to place, with its "x,y,w,h" position, in the order it is added to the
	 * panel.
	 */
	final LinkedHashMap<Component, String> _at = new LinkedHashMap<Component, String>();

	public Res(JDialog dlg, UIDescription d, boolean unused) {
		_dlg = dlg;
		ButtonGroup radios = new ButtonGroup();
		float cols = 40, rows = 20;
		for (String line : d._sect._lines) {
			if (line.trim().startsWith(";") || line.indexOf('=') < 0)
				continue;
			String id = Sect.name(line);
			// A limit of 6 keeps commas inside the label: "go = button, 30, 17, 8, 2, OK, go"
			// gives the label "OK, go".
			String[] v = Sect.deflt(line).split("\\s*,\\s*", 6);
			if (id.equalsIgnoreCase("size")) {
				cols = Float.parseFloat(v[0]);
				rows = Float.parseFloat(v[1]);
				continue;
			}
			String label = v.length > 5 ? v[5] : "";
			JComponent c;
			switch (v[0]) {
			case "text": c = new JTextField(); break;
			case "pass": c = new JPasswordField(); break;
			case "check": c = new JCheckBox(label); break;
			case "radio": c = new JRadioButton(label); radios.add((JRadioButton)c); break;
			case "button": c = new JButton(label); break;
			case "prog": c = new JProgressBar(); break;
			case "scroll": c = new JScrollPane(); break;
			default: c = new JLabel(label);
			}
			if (c instanceof JTextField && label.length() > 0)
				_at.put(new JLabel(label), (Float.parseFloat(v[1]) - 14.5f) + "," + v[2] + ",14," + v[4]);
			_ctl.put(id.toLowerCase(), c);
			_at.put(c, v[1] + "," + v[2] + "," + v[3] + "," + v[4]);
		}
		// Built after the loop, so the "size" line may come anywhere in the description.
		_grid = new Grid(cols, rows);
	}

	/**
	 * Drops any "= …" part and lowercases, so "OK" and "ok = button" find the same control.
	 */
	JComponent find(String id) {return _ctl.get(Sect.name(id).toLowerCase());}

	<T> T find(String id, Class<T> type) {
		JComponent c = find(id);
		// A missing id or a control of another type gives null.
		return type.isInstance(c) ? type.cast(c) : null;
	}

	public JTextField findTextControl(String id) {return find(id, JTextField.class);}
	public JButton findButtonControl(String id) {return find(id, JButton.class);}
	public JScrollPane findScrollPaneControl(String id) {return find(id, JScrollPane.class);}
	public JProgressBar prog(String id) {return find(id, JProgressBar.class);}
	public JButton getOKButton() {return findButtonControl("ok");}
	public JButton getCancelButton() {return findButtonControl("cancel");}

	/** The control of that id and type, or null, showing value. */
	<T extends JComponent> T set(String id, Class<T> type, Object value) {
		T c = find(id, type);
		// Password boxes take the text branch because they are text fields, and check boxes and
		// radios take the button branch, so value must be a String or a Boolean to match.
		if (c instanceof JTextField)
			((JTextField)c).setText((String)value);
		else if (c instanceof AbstractButton)
			((AbstractButton)c).setSelected((Boolean)value);
		return c;
	}
	/** A text box, not a password box. */
	public JTextField text(String id, String value, boolean unused) {
		// Without this check a password box would also be returned, because JPasswordField is a
		// JTextField.
		return find(id) instanceof JPasswordField ? null : set(id, JTextField.class, value);
	}
	public JPasswordField pass(String id, String value, boolean unused) {return set(id, JPasswordField.class, value);}
	public JCheckBox check(String id, boolean value, boolean unused) {return set(id, JCheckBox.class, value);}
	public JRadioButton radio(String id, boolean value, boolean unused) {return set(id, JRadioButton.class, value);}

	/** Places the controls on p, sizes the dialog and focuses the first text box. */
	public void layoutAndFocus(JPanel p) {
		p.setLayout(_grid);
		for (Map.Entry<Component, String> e : _at.entrySet())
			p.add(e.getValue(), e.getKey());
		// Packing after the components are added lets the Grid give the preferred size, 10 pixels
		// a unit plus insets.
		center();
		// Focus goes to the first editable text field in description order; a password box counts
		// as one.
		for (JComponent c : _ctl.values())
			if (c instanceof JTextField && ((JTextField)c).isEditable()) {
				c.requestFocusInWindow();
				break;
			}
	}

	/** Sizes the dialog and centres it over its owner. */
	public void center() {
		_dlg.pack();
		_dlg.setLocationRelativeTo(_dlg.getOwner());
	}
}
