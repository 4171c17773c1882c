package com.prinodex.share;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/** A Yes / No question. */
public class YesOrNoDialog {

	/** True on Yes; yes says whether Yes is the default button. */
	public static boolean ask(String msg, boolean yes) {
		Object[] opts = {UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText")};
		return JOptionPane.showOptionDialog(S.getTopFrame(), S.text(msg), "", JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, opts, opts[yes ? 0 : 1]) == 0;
	}
}
