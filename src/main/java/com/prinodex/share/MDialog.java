/*
 * Builds its controls through Res from a description file and binds each control whose id has the
 * form "Section.Field" to that field of an optional key. Buttons report to actionPerformed, which
 * dispatches by comparing the source with the Res OK and Cancel buttons. ok() first asks valid(),
 * then copies check boxes and text boxes back, writes the key and closes; cancel() only closes.
 * defaultPanel must run before the dialog is shown, because actionPerformed and ok() read _res.
 */
package com.prinodex.share;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog made from a description file. OK calls ok(), Cancel, Escape and the close box
 * cancel(), any other button action1(). Controls named "Section.Field" show that field of the key
 * and the default ok() stores them back.
 */
public class MDialog extends NEMDialogBase implements ActionListener {

	protected Res _res;
	Key _key;

	public MDialog() {super(S.getTopFrame(), true);}

	public void defaultPanel(String desc) {defaultPanel(desc, null, null);}

	/**
	 * With a null key no control is bound, so fields are neither filled nor stored and ok() writes
	 * nothing.
	 */
	public void defaultPanel(String desc, Object unused, Key key) {
		_key = key;
		_res = new Res(this, new UIDescription(desc), false);
		for (Map.Entry<String, JComponent> e : _res._ctl.entrySet()) {
			JComponent c = e.getValue();
			Sect s = bound(e.getKey());
			// Res keeps ids lowercased, so for "Net.Host" the section is "net" and the field
			// "host"; without a dot, indexOf gives -1 and field is the whole id.
			String field = e.getKey().substring(e.getKey().indexOf('.') + 1);
			if (c instanceof JButton)
				((JButton)c).addActionListener(this);
			else if (s != null && c instanceof JCheckBox)
				((JCheckBox)c).setSelected(s.booleanValue(field));
			else if (s != null && c instanceof JTextField)
				((JTextField)c).setText(s.fieldValue(field, Sect.EFieldReturnBehavior.Fake));
		}
		JPanel p = new JPanel();
		getContentPane().add(p);
		_res.layoutAndFocus(p);
		// The close box does nothing by itself, so the window listener below can route it through
		// cancel(), where a subclass may override it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {cancel();}
		});
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {cancel();}
		}, _esc, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	Sect bound(String id) {
		int dot = id.indexOf('.');
		// AllowNullResult makes a section missing from the key yield null instead of a fatal exit,
		// which leaves that control unbound.
		return _key == null || dot < 0 ? null : _key.getSection(id.substring(0, dot), Key.SST.AllowNullResult);
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == _res.getOKButton())
			ok();
		else if (o == _res.getCancelButton())
			cancel();
		else
			action1(o);
	}

	public boolean valid() {return true;}
	public boolean action1(Object source) {return true;}
	public void cancel() {shutdown();}

	public boolean ok() {
		if (!valid())
			return false;
		if (_key != null) {
			for (Map.Entry<String, JComponent> e : _res._ctl.entrySet()) {
				Sect s = bound(e.getKey());
				String field = e.getKey().substring(e.getKey().indexOf('.') + 1);
				// A bound field missing from its section is added under the lowercased name taken
				// from the control's id.
				if (s != null && e.getValue() instanceof JCheckBox)
					s.setField(field, (JCheckBox)e.getValue());
				else if (s != null && e.getValue() instanceof JTextField)
					s.setField(field, (JTextField)e.getValue());
			}
			// Writes every section of the key back to its file, not only the bound ones.
			_key.write();
		}
		shutdown();
		return true;
	}

	public void shutdown() {
		setVisible(false);
		dispose();
	}
}
