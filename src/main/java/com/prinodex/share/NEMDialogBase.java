package com.prinodex.share;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.KeyStroke;

/** Base of the program's dialogs. */
public class NEMDialogBase extends JDialog {

	/** The key that closes a dialog. */
	public static final KeyStroke _esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

	public NEMDialogBase(Frame owner, boolean modal) {super(owner, modal);}
}
