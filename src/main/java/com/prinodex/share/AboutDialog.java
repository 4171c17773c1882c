/*
 * Shows the title and version in an information pane inside a modal dialog owned by the top frame;
 * any change of the pane's value, such as pressing OK, disposes the dialog.
 */
package com.prinodex.share;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Modal box with the program's title and version. */
public class AboutDialog extends JDialog {

	public AboutDialog(String title, String version) {
		super(S.getTopFrame(), title, true);
		JOptionPane pane = new JOptionPane(title + "\n" + version, JOptionPane.INFORMATION_MESSAGE);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {dispose();}
		});
		setContentPane(pane);
		pack();
		setLocationRelativeTo(getOwner());
	}
}
